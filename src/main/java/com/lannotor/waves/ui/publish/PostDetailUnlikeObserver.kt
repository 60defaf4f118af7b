/*
 * Observes the unlike request from PostDetailLikeClickListener. Only for code 0 does it mark the
 * post unliked, lower likeNum by one, redraw tv_praise and restore the iv_dianzan icon.
 */
package com.lannotor.waves.ui.publish

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.lannotor.waves.R
import com.lannotor.waves.net.BaseResponse

class PostDetailUnlikeObserver(private val listener: PostDetailLikeClickListener) :
    Observer<BaseResponse<Any>> {
    override fun onChanged(t: BaseResponse<Any>) {
        if (t.code == 0) {
            listener.activity.postIsLike = 0
            // The decrement has no lower bound. A count of 1 becomes 0, so the label text is set
            // to 0 and then hidden by the check below. A count of 0 would become -1 and also be
            // hidden.
            listener.activity.likeNum--

            if (listener.activity.likeNum > 99) {
                listener.activity.findViewById<TextView>(R.id.tv_praise).text = "99+"
            } else {
                listener.activity.findViewById<TextView>(R.id.tv_praise).text =
                    listener.activity.likeNum.toString()
            }
            if (listener.activity.likeNum <= 0) {
                listener.activity.findViewById<TextView>(R.id.tv_praise).visibility = View.GONE
            } else {
                listener.activity.findViewById<TextView>(R.id.tv_praise).visibility = View.VISIBLE
            }
            listener.activity.findViewById<ImageView>(R.id.iv_dianzan)
                .setImageResource(R.mipmap.dianzan)
        }
    }

}
