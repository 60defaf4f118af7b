/*
 * Observes the collect request started by PostDetailCollectClickListener. A null response is
 * ignored. Only code 0 switches the iv_look icon to the collected image, sets postIsCollect to 1
 * and shows a short toast.
 */
package com.lannotor.waves.ui.publish

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.lannotor.waves.R
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.utils.ToastUtils

class PostDetailCollectObserver(private val listener: PostDetailCollectClickListener) :
    Observer<BaseResponse<Any>> {
    override fun onChanged(t: BaseResponse<Any>?) {
        if (null == t)
            return
        if (t.code == 0) {
            listener.activity.findViewById<ImageView>(R.id.iv_look)
                .setImageResource(R.mipmap.has_collect)
            listener.activity.postIsCollect = 1
            ToastUtils.showShortToast("收藏成功")
        }
    }

}
