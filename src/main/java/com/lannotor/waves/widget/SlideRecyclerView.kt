package com.lannotor.waves.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * RecyclerView whose rows slide open to a menu. A row's root is a horizontal LinearLayout whose
 * first child fills the row and whose last child (the menu, e.g. ll_delete) has a fixed width;
 * the menu starts outside the row and is revealed by dragging the row to the left. A row opens
 * when released past half the menu width; touching another row closes the open one.
 */
class SlideRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val scroller = Scroller(context)

    /** The row being dragged, or the one whose menu is open. */
    private var slideRow: View? = null
    private var menuWidth = 0
    /** The row the scroller is moving. */
    private var animatedRow: View? = null
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var sliding = false

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                finishAnimation()
                downX = e.x
                downY = e.y
                lastX = e.x
                sliding = false
                val row = findChildViewUnder(e.x, e.y)
                if (row !== slideRow) {
                    slideRow?.let { if (it.scrollX != 0) smoothScrollRow(it, 0) }
                    slideRow = row
                    menuWidth = menuWidthOf(row)
                }
            }
            MotionEvent.ACTION_MOVE -> if (startsSlide(e)) return true
        }
        return super.onInterceptTouchEvent(e)
    }

    /** A horizontal drag on a row that has a menu starts sliding that row. */
    private fun startsSlide(e: MotionEvent): Boolean {
        val dx = e.x - downX
        val dy = e.y - downY
        if (menuWidth > 0 && abs(dx) > touchSlop && abs(dx) > abs(dy)) {
            sliding = true
            lastX = e.x
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return sliding
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Rows that take no touches themselves send their moves here without interception.
        if (!sliding && e.actionMasked == MotionEvent.ACTION_MOVE && startsSlide(e)) return true
        val row = slideRow
        if (sliding && row != null) {
            when (e.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    val target = (row.scrollX + (lastX - e.x).toInt()).coerceIn(0, menuWidth)
                    row.scrollTo(target, 0)
                    lastX = e.x
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    sliding = false
                    smoothScrollRow(row, if (row.scrollX > menuWidth / 2) menuWidth else 0)
                }
            }
            return true
        }
        return super.onTouchEvent(e)
    }

    /** Closes the open menu at once, e.g. before the list under it changes. */
    fun closeMenu() {
        finishAnimation()
        slideRow?.scrollTo(0, 0)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        // A row scrolled off screen is reused for another item, so it must not stay open.
        if (state == SCROLL_STATE_DRAGGING) closeMenu()
    }

    private fun menuWidthOf(row: View?): Int {
        if (row !is ViewGroup || row.childCount < 2) return 0
        return row.getChildAt(row.childCount - 1).width
    }

    private fun finishAnimation() {
        if (!scroller.isFinished) {
            scroller.abortAnimation()
            animatedRow?.scrollTo(scroller.finalX, 0)
        }
    }

    private fun smoothScrollRow(row: View, toX: Int) {
        finishAnimation()
        animatedRow = row
        scroller.startScroll(row.scrollX, 0, toX - row.scrollX, 0, 200)
        invalidate()
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            animatedRow?.scrollTo(scroller.currX, 0)
            invalidate()
        }
    }
}
