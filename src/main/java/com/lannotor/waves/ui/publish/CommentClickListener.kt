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
 * 描述：帖子详情评论输入框的发送监听
 */
class CommentClickListener(val activity: PostDetailActivity) : TextView.OnEditorActionListener {
    /**
     * Only the IME send action is handled, and false is always returned so the keyboard keeps its
     * default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEND -> {
                val input = activity.findViewById<SpXEditText>(R.id.et_content)
                // Empty input stops here, before the login check, so a user who is not logged in
                // is not sent to the login page for an empty comment.
                if (TextUtils.isEmpty(input.text.toString())) {
                    ToastUtils.showShortToast("请输入评论内容")
                    return false
                }
                //登录判断
                if (!UserInfoManager.hasLogin()) {
                    //未登录时跳转至登录页面
                    val intent = Intent(activity, LoginActivity::class.java)
                    App.list.add(activity)
                    activity.startActivity(intent)
                } else {
                    val school = SPUtils.getInstance().getString(WavesConstant.SCHOOLID).toString()
                    // A school id of "0" counts as unset: the verify popup shows, and the comment is
                    // sent once the school is verified (VerifySchoolAction).
                    if (school == null || school == "0") {
                        PopUtils.showVerify(VerifySchoolAction(this))
                    } else {
                        val contentInput = activity.findViewById<SpXEditText>(R.id.et_content)
                        var content = contentInput.text.toString()
                        val userIds = arrayListOf<String>()
                        // Every referenced friend whose nickname appears anywhere in the text is
                        // sent as a mention, e.g. ids 5 and 9 become "5,9".
                        for (friendsData in activity.refrensFriend) {
                            if (content.contains(friendsData.nickname)) {
                                userIds.add(friendsData.user_id.toString())
                            }
                        }
                        // 去掉 @好友 或 回复 的前缀部分，只保留评论正文；找不到分隔位置时保持原文
                        try {
                            if (content.contains("@") && !content.startsWith("回复")) {
                                if (content.startsWith("@")) {
                                    // The kept text starts at the last atEndFlag, so the flag
                                    // itself stays in the content.
                                    var index = content.lastIndexOf(activity.atEndFlag)
                                    content = content.substring(index!!)
                                } else {
                                    // Text from the mention's "@" on is dropped, e.g. "nice @Tom"
                                    // keeps "nice ". With no mention (no atEndFlag) it throws.
                                    var index = content.lastIndexOf("@", content.indexOf(activity.atEndFlag))
                                    content = content.substring(0, index!!)
                                }
                            } else if (content.startsWith("回复")) {
                                var index = content.lastIndexOf(activity.atEndFlag)
                                content = content.substring(index!!)
                            } else {
                                var index = content.lastIndexOf("回复", content.indexOf(activity.atEndFlag))
                                content = content.substring(0, index!!)
                            }
                        } catch (e: Exception) {

                        }

                        // Each send starts a new request with its own observer, bound to the
                        // activity's lifecycle.
                        activity.publishViewModel.commentCreate(activity.postId, activity.re_comment_id, content, userIds.joinToString(separator = ",")).observe(activity, CommentSuccessObserver(this, userIds))

                    }
                }

            }
        }
        return false
    }
}
