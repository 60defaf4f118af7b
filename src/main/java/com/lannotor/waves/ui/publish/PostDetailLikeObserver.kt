/*
 * Observes the like request from PostDetailLikeClickListener. Only for code 0 does it mark the
 * post liked, raise likeNum by one, redraw tv_praise and switch the iv_dianzan icon.
 */
package com.lannotor.waves.ui.publish

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.lannotor.waves.R
import com.lannotor.waves.net.BaseResponse

class PostDetailLikeObserver(private val listener: PostDetailLikeClickListener) :
    Observer<BaseResponse<Any>> {
    override fun onChanged(t: BaseResponse<Any>) {
        if (t.code == 0) {
            //并且显示出点赞的数量
            listener.activity.postIsLike = 1
            // Counts above 99 are capped in the label. For example, 99 becomes 100 and the label
            // shows 99+.
            listener.activity.likeNum++
            if (listener.activity.likeNum > 99) {
                listener.activity.findViewById<TextView>(R.id.tv_praise).text = "99+"
            } else {
                listener.activity.findViewById<TextView>(R.id.tv_praise).text =
                    listener.activity.likeNum.toString()
            }
            // The label is hidden when the count is zero or negative. For example, a stored -1 is
            // only brought to 0 by this increment, so the label stays hidden.
            if (listener.activity.likeNum <= 0) {
                listener.activity.findViewById<TextView>(R.id.tv_praise).visibility = View.GONE
            } else {
                listener.activity.findViewById<TextView>(R.id.tv_praise).visibility = View.VISIBLE
            }
            //点赞和取消点赞，图片的确定不同
            listener.activity.findViewById<ImageView>(R.id.iv_dianzan)
                .setImageResource(R.mipmap.dianzan_has)
        }
    }
}
