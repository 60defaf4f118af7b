/*
 * Handles a vote click in the rich-text view. A logged-in user's checked options are sent to the
 * server as one vote, and the post details are reloaded once a response arrives. Otherwise the
 * login screen opens.
 */
package com.lannotor.waves.ui.publish

import android.content.Intent
import androidx.lifecycle.Observer
import com.lannotor.waves.App
import com.lannotor.waves.entity.Option
import com.lannotor.waves.entity.VoteEntity
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.widget.xrichtext.RichTextView

class PostDetailVoteListener(private val activity: PostDetailActivity) :
    RichTextView.OnVoteClickListener {
    override fun vote(entity: VoteEntity) {
        if (UserInfoManager.hasLogin()) {
            // Checked option ids are joined with commas. For example, checked ids 3 and 7 give
            // "3,7", and no checked option gives an empty string.
            val selects = entity.option
                .filter { it.ischeck == 1 }
                .joinToString(",") { it.id.toString() }
            //vote
            //先投票在获取最新的详情
            val vote_id = entity.id
            // The refresh runs on any emitted value, whether the vote succeeded or not.
            activity.publishViewModel.vote(vote_id, selects)
                .observe(activity, Observer {
                    //投完票刷新
                    activity.postDetailInfo()
                })
        } else {
            // The activity is added to App.list before login starts; no vote is sent in this case.
            App.list.add(activity)
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }
}
