/*
 * Scrolls the post detail page toward the comment count header, but only when that header's
 * on-screen top is at or below the screen height; the scroll target is that screen y value, posted
 * to the scroll view's queue.
 */
package com.lannotor.waves.ui.publish

import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.luck.picture.lib.tools.ScreenUtils
import com.lannotor.waves.R

class ScrollToCommentListener(private val activity: PostDetailActivity) : View.OnClickListener{
    override fun onClick(view: View) {
        var  location = IntArray(2)
        val view = activity.findViewById<TextView>(R.id.t_discuss_count)
        view.getLocationOnScreen(location)
        if(location[1]< ScreenUtils.getScreenHeight(activity))return


        activity.findViewById<NestedScrollView>(R.id.scrollview).post(Runnable {
            activity.findViewById<NestedScrollView>(R.id.scrollview).smoothScrollTo(0, location[1])
        })
    }
}
