/*
 * Mirrors the like observer. On code 0, it clears the liked flag of the comment at the fixed
 * position, subtracts one from its like count and redraws the list.
 */
package com.lannotor.waves.ui.publish

import androidx.lifecycle.Observer
import com.lannotor.waves.net.BaseResponse

class UnlikeCommentObserver(
    private val activity: PostDetailActivity,
    private val position: Int
) : Observer<BaseResponse<Any>> {
    override fun onChanged(it: BaseResponse<Any>?) {
        if (it != null && it.code == 0) {
            activity.postdiscussicAdapter.data[position].islike =
                0
            val num =
                activity.postdiscussicAdapter.data[position].let {
                    // The count drops by exactly one from its current value; for example, 5
                    // becomes 4.
                    it.like_num - 1
                }
            activity.postdiscussicAdapter.data[position].like_num =
                num

            activity.postdiscussicAdapter.notifyDataSetChanged()
        }
    }
}
