/*
 * Reloads the post details through postDetailInfo on every emission, whatever the response or its
 * code, including null.
 */
package com.lannotor.waves.ui.publish

import androidx.lifecycle.Observer
import com.lannotor.waves.net.BaseResponse

class PostDetailVoteObserver(private val listener: PostDetailVoteClickListener) :
    Observer<BaseResponse<Any>> {
    override fun onChanged(t: BaseResponse<Any>?) {
        listener.activity.postDetailInfo()
    }
}
