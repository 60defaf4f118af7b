/*
 * Reacts to a comment-create result: on code 0 it clears the comment input, mention state and
 * reply target, reloads the comment list and raises the shown comment count. On any other code, or
 * a null result, it only toasts the response message. All screen state is reached through
 * listener.activity.
 */
package com.lannotor.waves.ui.publish

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.lannotor.waves.R
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.utils.ToastUtils
import com.sunhapper.x.spedit.view.SpXEditText

class CommentSuccessObserver(val listener: CommentClickListener,val refrensFriendIds: ArrayList<String>) : Observer<BaseResponse<Any>> {
    override fun onChanged(t: BaseResponse<Any>?) {
        if (t != null && t.code == 0) {
            listener.activity.findViewById<TextView>(R.id.tv_discuss).text = "@"
            listener.activity.findViewById<SpXEditText>(R.id.et_content)?.hint ="爱评论的人一定很有趣~"
            listener.activity.re_comment_id = ""
            listener.activity.refrensFriend.clear()
            refrensFriendIds.clear()
            listener.activity.findViewById<SpXEditText>(R.id.et_content).setText("")
            listener.activity. discussLoadDataPage = 1
            // Page 1 is sized to the shown count plus one, e.g. 20 comments give 21, so one page
            // covers them and the new one.
            listener.activity. pageSize = listener.activity.postdiscussicAdapter.data.size + 1
            listener.activity. getPostDiscussList()
            listener.activity. comment_num += 1
            listener.activity.findViewById<TextView>(R.id.tv_comment).text = if (listener.activity.comment_num > 99) "99+" else listener.activity.comment_num.toString()
            if (listener.activity.comment_num <=0){
                listener.activity.findViewById<TextView>(R.id.tv_comment).visibility = View.GONE
            }else{
                listener.activity.findViewById<TextView>(R.id.tv_comment).visibility = View.VISIBLE
            }
            listener.activity.findViewById<TextView>(R.id.t_discuss_count).text = "评论" + listener.activity.comment_num

        } else {
            ToastUtils.showShortToast(t?.msg)
        }


    }
}
