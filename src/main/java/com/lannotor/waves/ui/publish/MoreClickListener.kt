/*
 * Handles the post detail screen's more button: after a login check it opens a popup anchored on
 * iv_more whose menu either opens feedback or opens a share popup. Each share target takes the
 * post title from tv_post_title, activity.shareContent and the post's pictures.
 */
package com.lannotor.waves.ui.publish

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.setting.FeedbackActivity
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.ShareUtils

class MoreClickListener(private val activity: PostDetailActivity) : View.OnClickListener{
    override fun onClick(view: View) {
        // Logged-out users have the activity added to App.list, LoginActivity started, and the
        // click dropped without showing the menu.
        if (!UserInfoManager.hasLogin()) {
            App.list.add(activity)
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            return
        }
        val view = activity.findViewById<ImageView>(R.id.iv_more)
        PopUtils.showEditAndDelete(view,2) {
            when(it.itemId){
                R.id.feed_post -> {
                    activity.startActivity(Intent(activity,FeedbackActivity::class.java))
                }
                R.id.share_post -> {

                    // The share popup passes an index from 0 to 3; any other index does nothing.
                    PopUtils.sharePop {
                        when(it){
                            0->{
                                // The first picture serves as the image for the share, or an empty
                                // string when the post has none.
                                val head = if (activity.pictures.size > 0) {
                                    activity.pictures[0]
                                } else {
                                    ""
                                }
                                ShareUtils.shareWx(activity.findViewById<TextView>(R.id.tv_post_title).text.toString(),activity.shareContent,0,head)

                            }
                            1->{
                                val head = if (activity.pictures.size > 0) {
                                    activity.pictures[0]
                                } else {
                                    ""
                                }
                                // Same as case 0 but with 1 as the third argument to shareWx.
                                ShareUtils.shareWx(activity.findViewById<TextView>(R.id.tv_post_title).text.toString(),activity.shareContent,1,head)

                            }
                            2 ->{
                                // The Qzone share receives the whole picture list instead of only
                                // the first item.
                                ShareUtils.shareToQzone(activity.findViewById<TextView>(R.id.tv_post_title).text.toString(),activity.shareContent,activity.pictures)

                            }
                            3->{
                                val head = if (activity.pictures.size > 0) {
                                    activity.pictures[0]
                                } else {
                                    ""
                                }

                                ShareUtils.shareQQ(activity.findViewById<TextView>(R.id.tv_post_title).text.toString(),activity.shareContent,head)

                            }
                        }
                    }
                }
            }
        }
    }
}
