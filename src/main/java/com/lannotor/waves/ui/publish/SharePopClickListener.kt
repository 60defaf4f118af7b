/*
 * Opens the share popup when clicked and routes the chosen index to one of four share targets.
 * Indices 0 and 1 are the two shareWx calls, 2 is the Qzone share and 3 is the QQ share; any other
 * index does nothing. Each target reads the title from the tv_post_title view and the activity's
 * shareContent at the moment of sharing.
 */
package com.lannotor.waves.ui.publish

import android.view.View
import android.widget.TextView
import com.lannotor.waves.R
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.ShareUtils

class SharePopClickListener(private val activity: PostDetailActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        PopUtils.sharePop { position ->
            when (position) {
                0 -> {
                    shareToWechatFriend()
                }
                1 -> {
                    shareToWeChatTimeLine()
                }
                2 -> {
                    shareToQQZone()
                }
                3 -> {
                    shareToQQFriend()
                }
                else -> {
                }
            }
        }
    }

    private fun shareToWechatFriend() {
        // The first picture serves as the image. With no pictures, an empty string is passed.
        var image = ""
        if (activity.pictures.size > 0) {
            image = activity.pictures[0]
        }
        // The third argument is 0 here and 1 in the timeline share; that is the only difference
        // between the two calls.
        ShareUtils.shareWx(activity.findViewById<TextView>(R.id.tv_post_title).text.toString(), activity.shareContent,0,image)
    }

    private fun shareToWeChatTimeLine() {
        var image = ""
        if (activity.pictures.size > 0) {
            image = activity.pictures[0]
        }
        ShareUtils.shareWx(activity.findViewById<TextView>(R.id.tv_post_title).text.toString(), activity.shareContent,1,image)
    }

    private fun shareToQQFriend() {
        var image = ""
        if (activity.pictures.size > 0) {
            image = activity.pictures[0]
        }
        ShareUtils.shareQQ(activity.findViewById<TextView>(R.id.tv_post_title).text.toString(), activity.shareContent,image)
    }

    private fun shareToQQZone() {
        // The Qzone share gets the whole picture list, not just the first picture.
        ShareUtils.shareToQzone(activity.findViewById<TextView>(R.id.tv_post_title).text.toString(), activity.shareContent, activity.pictures)
    }
}
