/*
 * Handles the response to a like on one comment. On code 0, it marks the comment at the position
 * given at construction as liked, adds one to its like count and redraws the whole list. Any other
 * response leaves the data unchanged.
 */
package com.lannotor.waves.ui.publish

import androidx.lifecycle.Observer
import com.lannotor.waves.net.BaseResponse

class LikeCommentObserver(
    private val activity: PostDetailActivity,
    private val position: Int
) : Observer<BaseResponse<Any>> {
    override fun onChanged(it: BaseResponse<Any>?) {
        if (it != null && it.code == 0) {
            activity.postdiscussicAdapter.data[position].islike =
                1
            val num =
                activity.postdiscussicAdapter.data[position].let {
                    it.like_num + 1
                }
            activity.postdiscussicAdapter.data[position].like_num =
                num
            activity.postdiscussicAdapter.notifyDataSetChanged()
        }
    }
}
