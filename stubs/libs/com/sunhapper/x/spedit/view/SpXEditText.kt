// Stand-in for SpEditTool's SpXEditText: an AppCompatEditText that keeps its IntegratedBgSpan
// spans whole (the cursor is moved out of them; a delete reaching into one deletes all of it,
// from the keyboard's delete key or the input method) and drops each BreakableSpan an edit broke.
package com.sunhapper.x.spedit.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText
import com.sunhapper.x.spedit.mention.span.BreakableSpan
import com.sunhapper.x.spedit.mention.span.IntegratedBgSpan

open class SpXEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                for (span in s.getSpans(0, s.length, BreakableSpan::class.java)) {
                    if (span.isBreak(s)) s.removeSpan(span)
                }
            }
        })
    }

    /** Deletes the selection, or the character before the cursor, widened to whole spans; false when no span is reached. */
    private fun deleteWholeSpans(): Boolean {
        val text = text ?: return false
        val start = selectionStart
        val end = selectionEnd
        if (start < 0 || (start == end && start == 0)) return false
        var from = if (start == end) start - 1 else minOf(start, end)
        var to = maxOf(start, end)
        var reached = false
        for (span in text.getSpans(from, to, IntegratedBgSpan::class.java)) {
            val spanStart = text.getSpanStart(span)
            val spanEnd = text.getSpanEnd(span)
            if (spanStart < to && spanEnd > from) {
                from = minOf(from, spanStart)
                to = maxOf(to, spanEnd)
                reached = true
            }
        }
        if (reached) text.delete(from, to)
        return reached
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL && deleteWholeSpans()) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        return object : InputConnectionWrapper(connection, true) {
            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                if (beforeLength == 1 && afterLength == 0 && deleteWholeSpans()) return true
                return super.deleteSurroundingText(beforeLength, afterLength)
            }
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        val text = text ?: return
        if (selStart != selEnd || selStart < 0) return
        for (span in text.getSpans(selStart, selStart, IntegratedBgSpan::class.java)) {
            val spanStart = text.getSpanStart(span)
            val spanEnd = text.getSpanEnd(span)
            if (selStart in (spanStart + 1) until spanEnd) {
                setSelection(spanEnd)
                return
            }
        }
    }
}
