/*
 * Routes taps on comment rows by view id. A tap can like or unlike a comment, start a reply by
 * inserting a mention into the et_content editor, open the author's profile, or open the full
 * reply thread. Liking, profile and thread taps need a login; without one they add the activity to
 * App.list and open LoginActivity. The three reply branches do not check login. Each reply branch
 * leaves its target in activity.re_comment_id, next to the mention text it inserts.
 */
package com.lannotor.waves.ui.publish

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.utils.SPUtils
import com.sunhapper.x.spedit.view.SpXEditText

/**
 * Handles taps on child views inside comment rows. Every branch reads the row at position i from
 * the comment adapter.
 */
class PostDetailCommentClickListener(val activity: PostDetailActivity) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View,
        i: Int
    ) {
        when (view.id) {
            //点赞
            R.id.ll_zan -> if (!UserInfoManager.hasLogin()) {
                App.list.add(activity)
                activity.startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                // An islike of 0 means the row is not yet liked, so any other value takes the
                // unlike path. The observer gets the row index i together with the activity.
                if (activity.postdiscussicAdapter.data[i].islike == 0) {
                    activity.publishViewModel.dianzan(activity.postdiscussicAdapter.data[i].id.toString())
                        .observe(activity, LikeCommentObserver(activity, i))
                } else {
                    activity.publishViewModel.undianzan(activity.postdiscussicAdapter.data[i].id.toString())
                        .observe(activity, UnlikeCommentObserver(activity, i))
                }
            }
            //回复
            R.id.ll_discuss -> {
                val editText = activity.findViewById<SpXEditText>(R.id.et_content)

                // This check is a substring match over the whole editor text. A second tap on the
                // same author therefore returns before another mention is inserted or
                // re_comment_id changes.
                if (editText.text.toString().contains(activity.postdiscussicAdapter.data[i].nickname))
                    return
                activity.replace(
                MentionUser(activity.postdiscussicAdapter.data[i].nickname).replayspannableString
                )

                // Replying here targets the row's own comment id. By contrast, tv_replay_info
                // targets the id of the row's nested re_comment.
                activity.re_comment_id =
                    activity.postdiscussicAdapter.data[i].id.toString()
            }
            //个人信息
            R.id.iv_head_icon -> {
                if (!UserInfoManager.hasLogin()) {
                    App.list.add(activity)
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                } else {
                    // Compares the stored USERID string with the row's user_id as text. A mismatch
                    // opens the other-user page with the id extra, and a match opens the user's
                    // own page.
                    if (SPUtils.getInstance().getString(WavesConstant.USERID) != activity.postdiscussicAdapter.data[i].user_id.toString()) {
                        activity.startActivity(
                            Intent(activity, OtherPersonalCenterActivity::class.java).putExtra(
                                "id",
                                activity.postdiscussicAdapter.data[i].user_id.toString()
                            )
                        )
                    } else {
                        activity.startActivity(
                            Intent(
                                activity,
                                SelfPersonalCenterActivity::class.java
                            )
                        )
                    }
                }
            }
            R.id.tv_replay_more -> {
                if (!UserInfoManager.hasLogin()) {
                    App.list.add(activity)
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                } else {
                    // The thread screen receives this row's post id as the postId extra and this
                    // comment's id as the discussId extra, both as strings.
                    activity.startActivity(
                        Intent(activity, AllDiscussActivity::class.java).putExtra(
                            "postId",
                            activity.postdiscussicAdapter.data[i].posts_id.toString()
                        ).putExtra(
                            "discussId",
                            activity.postdiscussicAdapter.data[i].id.toString()
                        )
                    )
                    // This is called right after startActivity so that the pop_in and pop_default
                    // animations apply to this transition.
                    activity.overridePendingTransition(R.anim.pop_in, R.anim.pop_default)
                }
            }
            // Same as tapping ll_discuss: mention the author and reply to this comment.
            R.id.tv_info -> {
                val editText = activity.findViewById<SpXEditText>(R.id.et_content)
                if (editText.text.toString().contains(activity.postdiscussicAdapter.data[i].nickname))
                    return
                activity.replace(
                MentionUser(activity.postdiscussicAdapter.data[i].nickname).replayspannableString
                )
                activity.re_comment_id =
                    activity.postdiscussicAdapter.data[i].id.toString()
            }
            R.id.tv_replay_info -> {
                val editText = activity.findViewById<SpXEditText>(R.id.et_content)
                if (editText.text.toString().contains(activity.postdiscussicAdapter.data[i].nickname))
                    return
                activity.replace(
                MentionUser(activity.postdiscussicAdapter.data[i].nickname).replayspannableString
                )
                // The mention names the row's author, but the reply targets the id of the row's
                // nested re_comment, not the row's own id.
                activity.re_comment_id =
                    activity.postdiscussicAdapter.data[i].re_comment.id.toString()
            }
        }
    }

}
