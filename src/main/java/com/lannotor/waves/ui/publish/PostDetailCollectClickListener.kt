/*
 * Handles taps on a post's collect button. Without a login it adds the activity to App.list and
 * opens LoginActivity. Otherwise postIsCollect picks the request: 0 sends collect, and any other
 * value sends uncollect. The matching observer then updates the icon and the flag.
 */
package com.lannotor.waves.ui.publish

import android.content.Intent
import android.view.View
import com.lannotor.waves.App
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.ui.login.LoginActivity

class PostDetailCollectClickListener(val activity: PostDetailActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!UserInfoManager.hasLogin()) {
            App.list.add(activity)
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        } else {
            if (activity.postIsCollect == 0) {
                activity.publishViewModel.postCollect(activity.postId)
                    .observe(activity, PostDetailCollectObserver(this@PostDetailCollectClickListener))
            } else {
                activity.publishViewModel.unPostCollect(activity.postId)
                    .observe(activity, PostDetailUncollectObserver(this@PostDetailCollectClickListener))
            }
        }
    }

}
