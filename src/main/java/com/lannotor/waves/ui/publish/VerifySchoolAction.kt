/*
 * Submits the typed comment once school verification passes: it collects the ids of mentioned
 * friends still named in the text, strips mention or reply prefixes from the text, and sends post
 * id, reply target, text and comma-joined ids to commentCreate. It implements () -> Unit so it can
 * be handed over as a plain callback, and the response goes to CommentSuccessObserver with the
 * same id list.
 */
package com.lannotor.waves.ui.publish

import androidx.lifecycle.Observer
import com.lannotor.waves.R
import com.lannotor.waves.manager.UserInfoManager
import com.sunhapper.x.spedit.view.SpXEditText

class VerifySchoolAction(private val listener: CommentClickListener) : () -> Unit {
    override fun invoke() {
        UserInfoManager.verifySchool().observe(listener.activity, Observer {
            if (it != null && it == 0)
                return@Observer
            // 评论/回复
            val refrensFriendIds = ArrayList<String>()

            val content = listener.activity.findViewById<SpXEditText>(R.id.et_content).text.toString()
            // Friends mentioned earlier whose nickname no longer appears in the text are left out.
            for (bean in listener.activity.refrensFriend) {
                if(content.contains(bean.nickname)){
                    refrensFriendIds.add(bean.user_id.toString())
                }
            }
            // 去掉@和回复部分,只保留评论正文
            var scontent = content
            // Any failure here, such as lastIndexOf returning -1 for "回复" and making substring(0, -1)
            // throw, keeps the full text. For example, "nice@Tom" followed by its atEndFlag becomes
            // "nice", while "hello" or "a@b" with no mention stays as it is.
            try {
                if (content.contains("@") && !content.startsWith("回复")) {
                    // Text that opens with a mention keeps everything from the last atEndFlag
                    // onward, flag included.
                    if (content.startsWith("@")) {
                        scontent =
                            content.substring(content.lastIndexOf(listener.activity.atEndFlag))
                    } else {
                        scontent = content.substring(0, content.lastIndexOf("@", content.indexOf(listener.activity.atEndFlag)))
                    }

                } else {
                    if (content.startsWith("回复")) {
                        scontent =
                            content.substring(content.lastIndexOf(listener.activity.atEndFlag))
                    } else {
                        scontent = content.substring(0, content.lastIndexOf("回复", content.indexOf(listener.activity.atEndFlag)))
                    }
                }

            } catch (e: Exception) {
            }

            // Ids join with commas, e.g. 3 and 7 give "3,7", and no ids give an empty string.
            listener.activity.publishViewModel.commentCreate(
                listener.activity.postId,
                listener.activity.re_comment_id,
                scontent,
                refrensFriendIds.joinToString(",")
            ).observe(listener.activity, CommentSuccessObserver(listener, refrensFriendIds))
        })
    }
}
