package com.lannotor.waves.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * Line indicator under a banner: a faint track split into `count` equal parts, with a bright
 * segment that follows the pager while it is dragged. The banner's pager holds one extra page at
 * each end when it loops, so its positions are mapped back to the real pages.
 */
class MyViewPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#66FFFFFF") }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val rect = RectF()

    private var count = 0
    private var position = 0
    private var offset = 0f

    private var viewPager: ViewPager2? = null
    private val callback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            this@MyViewPagerIndicator.position = realPosition(position)
            offset = positionOffset
            invalidate()
        }
    }

    /**
     * Follows [vp], which shows [count] real pages. Called again with a new pager or count, it
     * stops following the previous one.
     */
    fun setViewPager(vp: ViewPager2, count: Int) {
        viewPager?.unregisterOnPageChangeCallback(callback)
        viewPager = vp
        this.count = count
        position = realPosition(vp.currentItem)
        offset = 0f
        vp.registerOnPageChangeCallback(callback)
        invalidate()
    }

    private fun realPosition(pagerPosition: Int): Int {
        if (count <= 0) return 0
        val total = viewPager?.adapter?.itemCount ?: count
        // A looping banner has count + 2 pages: page 0 is the last real one, page 1 the first.
        return if (total > count) (pagerPosition - 1 + count) % count else pagerPosition % count
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (count <= 0) return
        val h = height.toFloat()
        val radius = h / 2
        rect.set(0f, 0f, width.toFloat(), h)
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        val segment = width.toFloat() / count
        val left = (position + offset) * segment
        rect.set(left, 0f, minOf(left + segment, width.toFloat()), h)
        canvas.drawRoundRect(rect, radius, radius, linePaint)
        // Moving from the last page to the first, the part that runs past the end shows at the
        // start of the track.
        if (left + segment > width) {
            rect.set(0f, 0f, left + segment - width, h)
            canvas.drawRoundRect(rect, radius, radius, linePaint)
        }
    }
}
