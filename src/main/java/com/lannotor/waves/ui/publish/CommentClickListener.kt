package com.lannotor.waves.ui.publish

import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.utils.ToastUtils
import com.sunhapper.x.spedit.view.SpXEditText

/**
 * 描述：帖子详情评论输入框的发送监听。Guests go to login; a user without a school verifies first
 * (VerifySchoolAction), everyone else sends at once. CommentSuccessObserver resets and reloads.
 */
class CommentClickListener(val activity: PostDetailActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            val content = activity.findViewById<SpXEditText>(R.id.et_content).text.toString()
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showShortToast("请输入评论内容")
            } else if (!UserInfoManager.hasLogin()) {
                App.list.add(activity)
                activity.startActivity(Intent(activity, LoginActivity::class.java))
            } else if ("0" == SPUtils.getInstance().getString(WavesConstant.SCHOOLID)) {
                PopUtils.showVerify(VerifySchoolAction(this))
            } else {
                send(content)
            }
        }
        return false
    }

    /**
     * Sends the comment the way VerifySchoolAction does once verified: mention ids of the friends
     * still named in the text, and the text without its "@name"/"回复name" part.
     */
    private fun send(content: String) {
        val refrensFriendIds = ArrayList<String>()
        for (bean in activity.refrensFriend) {
            if (content.contains(bean.nickname)) {
                refrensFriendIds.add(bean.user_id.toString())
            }
        }
        var scontent = content
        try {
            if (content.contains("@")) {
                scontent = if (content.startsWith("@")) content.substring(content.lastIndexOf(activity.atEndFlag))
                else content.substring(0, content.indexOf("@"))
            } else {
                scontent = if (content.startsWith("回复")) content.substring(content.lastIndexOf(activity.atEndFlag))
                else content.substring(0, content.indexOf("回复"))
            }
        } catch (e: Exception) {
        }
        activity.publishViewModel.commentCreate(
            activity.postId,
            activity.re_comment_id,
            scontent,
            refrensFriendIds.joinToString(",")
        ).observe(activity, CommentSuccessObserver(this, refrensFriendIds))
    }
}
