/*
 * Draws the letters A to Z in equal vertical cells and maps the touch position to a letter index.
 * onTouchEvent updates touchedIndex and calls the listener only when the index changes, and onDraw
 * colours the letter at touchedIndex.
 */
package com.lannotor.waves.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * A–Z index bar. Touching or sliding over it reports the letter under the finger, once each time
 * that letter changes; the touched letter is highlighted until the finger lifts.
 */
class SimpleSideBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val letters = Array(26) { ('A' + it).toString() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
    }
    private var touchedIndex = -1
    private var listener: ((String) -> Unit)? = null

    fun setOnLetterTouchedChangeListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each letter gets height / 26 of the bar; the baseline offset uses the paint's ascent and
        // descent to centre the text vertically in its cell.
        val cell = height.toFloat() / letters.size
        val baseline = cell / 2 - (paint.descent() + paint.ascent()) / 2
        letters.forEachIndexed { i, letter ->
            paint.color = if (i == touchedIndex) Color.parseColor("#3BB0FF") else Color.parseColor("#666666")
            canvas.drawText(letter, width / 2f, i * cell + baseline, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // y scales to a cell and is clamped, so a finger above or below the bar reports A
                // or Z: with height 520, y 130 gives 6.5, index 6, "G".
                val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                if (index != touchedIndex) {
                    touchedIndex = index
                    invalidate()
                    listener?.invoke(letters[index])
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Resetting to -1 clears the highlight and lets the next touch report its letter
                // again, even the same one.
                touchedIndex = -1
                invalidate()
            }
        }
        return true
    }
}
