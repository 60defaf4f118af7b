package com.lannotor.waves

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** Helpers of every area's tests: lists laid out off screen, their rows to click, a pull to refresh. */

/** Lays a view out off screen, so that list rows and pager pages exist. */
fun <V : View> laidOut(v: V): V {
    v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    v.layout(0, 0, 1080, 20000)
    return v
}

/** Row [pos] of a list, laid out on a tall screen (a horizontal list is scrolled to it). */
fun RecyclerView.row(pos: Int): View {
    if (layoutManager?.canScrollHorizontally() == true) scrollToPosition(pos)
    laidOut(this)
    return findViewHolderForAdapterPosition(pos)!!.itemView
}

/** Clicks the child [id] of row [pos]. */
fun RecyclerView.clickIn(pos: Int, id: Int) = row(pos).findViewById<View>(id).performClick()

/** Pulls a refresh layout down from the top of its list and lets go, as a finger would. */
fun SmartRefreshLayout.pull() {
    (0 until childCount).map { getChildAt(it) }.filterIsInstance<RecyclerView>().forEach { it.scrollToPosition(0) }
    laidOut(this)
    for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_MOVE to 2000f, MotionEvent.ACTION_UP to 2000f))
        dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
}
