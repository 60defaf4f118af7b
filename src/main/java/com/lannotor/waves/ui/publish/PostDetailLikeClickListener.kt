/*
 * Handles taps on the post's like button. Without a login it adds the activity to App.list and
 * opens LoginActivity. Otherwise postIsLike picks the request on forumViewModel: 0 sends like, and
 * any other value sends unlike. The attached observer then updates the count, the icon and the
 * flag.
 */
package com.lannotor.waves.ui.publish

import android.content.Intent
import android.view.View
import com.lannotor.waves.App
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.ui.login.LoginActivity

class PostDetailLikeClickListener(val activity: PostDetailActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!UserInfoManager.hasLogin()) {
            App.list.add(activity)
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        } else {
            if (activity.postIsLike == 0) {
                activity.forumViewModel.like(activity.postId)
                    .observe(activity, PostDetailLikeObserver(this@PostDetailLikeClickListener))
            } else {
                activity.forumViewModel.unlike(activity.postId)
                    .observe(activity, PostDetailUnlikeObserver(this@PostDetailLikeClickListener))
            }
        }
    }

}
