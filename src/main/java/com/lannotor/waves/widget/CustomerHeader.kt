/*
 * Turns an existing view into a pull-to-refresh header. Its visibility follows the drag state, and
 * its loading icon spins when a refresh starts. The refresh layout calls onStateChanged while the
 * user drags and onStartAnimator when the refresh begins, and both act on the same wrapped view.
 */
package com.lannotor.waves.widget

import android.animation.ObjectAnimator
import android.view.View
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.internal.InternalAbstract
import com.lannotor.waves.R

class CustomerHeader(var wrapped: View) : InternalAbstract(wrapped), RefreshHeader {

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Scale
    }

    /**
     * Returning 0 asks the layout for no delay before the header retracts after a refresh ends.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        return 0
    }

    /**
     * Turns iv_loading one full turn, from 0 to 360 degrees, over 2000 ms. The animation does not
     * repeat, so during a longer refresh the icon stays still after its first turn.
     */
    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        val objectAnimator =
            ObjectAnimator.ofFloat(wrapped.findViewById(R.id.iv_loading), "rotation", 0f, 360F)
        objectAnimator.duration = 2000
        objectAnimator.start()

    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        // The header stays hidden while idle or while the pull is short of the release threshold,
        // and appears once releasing would refresh. All other states leave its visibility
        // unchanged.
        when (newState) {
            RefreshState.None, RefreshState.PullDownToRefresh -> {
                wrapped.visibility = View.GONE
            }
            RefreshState.ReleaseToRefresh -> {
                wrapped.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

}
