// Stand-in for SmartRefreshLayout 1.x's RefreshInternal: what the refresh layout asks of a header.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshInternal {
    @NonNull
    View getView();

    @NonNull
    SpinnerStyle getSpinnerStyle();

    /** The layout moved from oldState to newState. */
    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);

    /** Refreshing has started; height is the header's height. */
    void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** Refreshing is over; returns how many ms the header stays open before it closes. */
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);
}
