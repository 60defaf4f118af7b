/*
 * Sends a vote when a vote row's tv_vote child is tapped. The request uses that row's id and the
 * ids of its options whose ischeck is 1. Taps on other child views are ignored. Without a login,
 * the activity is added to App.list and LoginActivity opens.
 */
package com.lannotor.waves.ui.publish

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.ui.login.LoginActivity

class PostDetailVoteClickListener(val activity: PostDetailActivity) :
    BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View,
        i: Int
    ) {
        when (view.id) {
            R.id.tv_vote -> {
                if (UserInfoManager.hasLogin()) {
                    // The selected ids are joined with commas; for example, checked options with
                    // ids 3 and 7 produce the string 3,7. The observer then reloads the post
                    // details.
                    activity.publishViewModel.vote(
                        activity.voteAdapter.data[i].id,
                        activity.voteAdapter.data[i].option.filter { it.ischeck == 1 }
                            .joinToString(",", transform = PostDetailSelectIdsFunction)
                    )
                        .observe(activity, PostDetailVoteObserver(this@PostDetailVoteClickListener))
                } else {
                    App.list.add(activity)
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                }
            }
        }
    }
}
