/*
 * A SmartRefreshLayout pull-down header built from a layout the caller supplies, whose only used
 * child is the iv_header image. onStateChanged hides the image while idle or pulling, shows it
 * once releasing would refresh, and keeps it shown while refreshing. onStartAnimator spins the
 * image once when the refresh animation starts.
 */
package com.lannotor.waves.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;
import com.lannotor.waves.R;

public class IntenalHeader extends InternalAbstract implements RefreshHeader {

    private ImageView header;

    public IntenalHeader(Context context, int layoutId) {
        this(context, null, layoutId);
    }

    public IntenalHeader(Context context, AttributeSet attrs, int layoutId) {
        this(context, attrs, 0, layoutId);
    }



    /**
     * layoutId must contain a view with id iv_header. Inflating with this as parent attaches the
     * layout, so view is this header itself.
     */
    public IntenalHeader(Context context, AttributeSet attrs, int defStyleAttr, int layoutId) {
        super(context, attrs, defStyleAttr);
        /**
         * 获取自定义头
         */
        View view = View.inflate(context, layoutId, this);
        header = view.findViewById(R.id.iv_header);

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        //动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(header, "rotation", 0f, 360f);
        animator.setDuration(2000);
        animator.start();
    }



    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {

        return 0;
    }

    /**
     * 回调刷新
     *
     * @param refreshLayout     刷新布局
     * @param oldState 上一个状态
     * @param newState 当前状态
     */
    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                header.setVisibility(View.GONE);
                break;
            // Refreshing only swaps the image; visibility stays as ReleaseToRefresh left it.
            case Refreshing:
                header.setImageResource(R.mipmap.header_loading);
                break;
            case ReleaseToRefresh:
                header.setVisibility(View.VISIBLE);
                header.setImageResource(R.mipmap.header_loading);
                break;
            default:
                break;
        }
    }
}
