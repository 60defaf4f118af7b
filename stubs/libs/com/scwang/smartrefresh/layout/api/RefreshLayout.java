// Stand-in for SmartRefreshLayout 1.x's RefreshLayout: the refresh layout as its listeners and
// headers see it.
package com.scwang.smartrefresh.layout.api;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setRefreshHeader(@NonNull RefreshHeader header);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Starts a load-more as if pulled up and released; false when busy, off or out of data. */
    boolean autoLoadMore();

    /** Ends the refresh; load-more is available again. */
    RefreshLayout finishRefresh();

    /** Ends the refresh; there is no more data to load. */
    RefreshLayout finishRefreshWithNoMoreData();

    RefreshLayout finishLoadMore();

    /** Ends the load-more; no further load-more is started until a refresh finishes. */
    RefreshLayout finishLoadMoreWithNoMoreData();

    /** Sets whether all data is loaded; false lets a load-more start again. */
    RefreshLayout setNoMoreData(boolean noMoreData);
}
