/*
 * Observes the uncollect request from PostDetailCollectClickListener. A null response is ignored.
 * Only code 0 restores the iv_look icon to the uncollected image, sets postIsCollect to 0 and
 * shows a short toast.
 */
package com.lannotor.waves.ui.publish

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.lannotor.waves.R
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.utils.ToastUtils

class PostDetailUncollectObserver(private val listener: PostDetailCollectClickListener) :
    Observer<BaseResponse<Any>> {
    override fun onChanged(t: BaseResponse<Any>?) {
        if (null == t)
            return
        if (t.code == 0) {
            listener.activity.findViewById<ImageView>(R.id.iv_look)
                .setImageResource(R.mipmap.no_collect)
            listener.activity.postIsCollect = 0
            ToastUtils.showShortToast("取消收藏成功")
        }
    }

}
