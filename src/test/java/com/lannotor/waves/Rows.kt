package com.lannotor.waves

import android.view.View
import androidx.recyclerview.widget.RecyclerView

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
