// Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout: a ViewGroup hosting its content (its
// layout child) with an optional header above it. Pulling the content down past the header's
// height (when it cannot scroll up) and releasing starts a refresh; pulling up at the end, or a
// RecyclerView content scrolled to its end, starts a load-more once a load-more listener is set.
// autoLoadMore() starts a load-more from code; the finish* calls end them.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private View mContent;
    private RefreshHeader mHeader;
    private RefreshState mState = RefreshState.None;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mNoMoreData;

    /** How far the content is pulled: > 0 down (header showing), < 0 up. */
    private int mSpinner;
    private final int mTouchSlop;
    private final int mTriggerDistance;
    private float mTouchY;
    private boolean mDragging;
    private boolean mPullingDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mHeader == null) {
                mHeader = (RefreshHeader) child;
            } else if (mContent == null) {
                setContent(child);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mContent == null && !(child instanceof RefreshHeader) && (mHeader == null || child != mHeader.getView())) {
            setContent(child);
        }
    }

    private void setContent(View content) {
        mContent = content;
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) autoLoadMore();
                }
            });
        }
    }

    @Override
    public RefreshLayout setRefreshHeader(@NonNull RefreshHeader header) {
        if (mHeader != null) removeView(mHeader.getView());
        mHeader = header;
        View view = header.getView();
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) return;
        mState = state;
        if (mHeader != null) mHeader.onStateChanged(this, old, state);
    }

    private int headerHeight() {
        View header = mHeader == null ? null : mHeader.getView();
        return header != null && header.getMeasuredHeight() > 0 ? header.getMeasuredHeight() : mTriggerDistance;
    }

    /**
     * Sets the offset at once through a relayout. The public SmartRefreshLayout animates the
     * spinner, for example back to zero after a release or a finished refresh, while here the
     * content jumps straight to its new position.
     */
    private void moveSpinner(int spinner) {
        mSpinner = spinner;
        requestLayout();
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        moveSpinner(headerHeight());
        if (mHeader != null) mHeader.onStartAnimator(this, headerHeight(), getHeight());
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
    }

    @Override
    public boolean autoLoadMore() {
        if (mState != RefreshState.None || mLoadMoreListener == null || mNoMoreData) return false;
        startLoadMore();
        return true;
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        // This stub has no footer, so the content snaps back to 0 as soon as loading starts. The
        // public layout keeps a footer showing below the content until the load finishes.
        moveSpinner(0);
        mLoadMoreListener.onLoadMore(this);
    }

    private void endRefresh(boolean noMoreData) {
        if (mState != RefreshState.Refreshing) return;
        mNoMoreData = noMoreData;
        int delay = mHeader == null ? 0 : mHeader.onFinish(this, true);
        setState(RefreshState.RefreshFinish);
        Runnable close = new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.RefreshFinish) return;
                moveSpinner(0);
                setState(RefreshState.None);
            }
        };
        if (delay > 0) postDelayed(close, delay);
        else close.run();
    }

    @Override
    public RefreshLayout finishRefresh() {
        endRefresh(false);
        return this;
    }

    @Override
    public RefreshLayout finishRefreshWithNoMoreData() {
        endRefresh(true);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == RefreshState.Loading) setState(RefreshState.None);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        mNoMoreData = true;
        return finishLoadMore();
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        return this;
    }

    /** Starts a drag when the finger moved far enough toward an end the content cannot scroll past. */
    private void startDragIfPulled(MotionEvent ev) {
        if (mState != RefreshState.None || mContent == null) return;
        float dy = ev.getY() - mTouchY;
        if (dy > mTouchSlop && !mContent.canScrollVertically(-1)) {
            mDragging = true;
            mPullingDown = true;
        } else if (dy < -mTouchSlop && mLoadMoreListener != null && !mNoMoreData
                && !mContent.canScrollVertically(1)) {
            mDragging = true;
            mPullingDown = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            startDragIfPulled(ev);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchY = ev.getY();
            return mState == RefreshState.None;
        }
        if (!mDragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE) startDragIfPulled(ev);
        if (!mDragging) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The offset is half the finger's travel with no upper bound. The public layout
                // also defaults to a drag rate of one half, but it damps the pull so the offset
                // stays under a maximum height.
                int spinner = (int) ((ev.getY() - mTouchY) / 2);
                if (mPullingDown) {
                    spinner = Math.max(spinner, 0);
                    setState(spinner >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else {
                    spinner = Math.min(spinner, 0);
                    setState(-spinner >= mTriggerDistance ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                moveSpinner(spinner);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (up && mState == RefreshState.ReleaseToRefresh) {
                    startRefresh();
                } else if (up && mState == RefreshState.ReleaseToLoad) {
                    startLoadMore();
                } else {
                    moveSpinner(0);
                    setState(RefreshState.None);
                }
                return true;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View header = mHeader == null ? null : mHeader.getView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (child == header) {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View header = mHeader == null ? null : mHeader.getView();
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (child == header) {
                int top = Math.max(mSpinner, 0);
                if (mHeader.getSpinnerStyle() == SpinnerStyle.Scale) {
                    child.layout(0, 0, width, top);
                } else {
                    child.layout(0, top - child.getMeasuredHeight(), width, top);
                }
            } else {
                int top = child == mContent ? mSpinner : 0;
                child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}
