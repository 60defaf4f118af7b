package com.lannotor.waves

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** Helpers of the forum and mine tests: lists laid out off screen, their rows to click. */

/** Lays a view out off screen, so that list rows and pager pages exist. */
fun <V : View> laidOut(v: V): V {
    v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
    v.layout(0, 0, 1080, 5000)
    return v
}

/** Row [pos] of a list, laid out. */
fun RecyclerView.row(pos: Int): View {
    scrollToPosition(pos)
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
