// Stand-in for SmartRefreshLayout 1.x's InternalAbstract: a base header view (a FrameLayout) with
// do-nothing callbacks, either inflated with its own children or hosting a wrapped view.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public abstract class InternalAbstract extends FrameLayout implements RefreshInternal {

    protected View mWrappedView;

    protected InternalAbstract(@NonNull View wrapped) {
        this(wrapped.getContext(), null, 0);
        mWrappedView = wrapped;
        if (wrapped.getParent() == null) {
            addView(wrapped, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    protected InternalAbstract(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // This stub always returns Translate and its callbacks do nothing. The public
        // InternalAbstract passes these calls on to a wrapped view that is itself a header.
        return SpinnerStyle.Translate;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        return 0;
    }
}
