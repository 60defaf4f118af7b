/*
 * Builds mention text, either "@name" in black or "回复name" in gray. It attaches this object as a
 * span over that text and adds a separator character after it. isBreak later checks whether the
 * text under the span still equals either form. When it does not, isBreak removes the color span,
 * so an edited mention loses its styling.
 */
package com.lannotor.waves.ui.publish

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.sunhapper.x.spedit.mention.span.BreakableSpan
import com.sunhapper.x.spedit.mention.span.IntegratedBgSpan

class MentionUser @JvmOverloads constructor(val name: String = "sample_user")
    : BreakableSpan, DataSpan, IntegratedBgSpan {
    override var isShow: Boolean = false
    override var bgSpan: BackgroundColorSpan? = null

    /**
     * U+2005 is a four-per-em space appended after the spanned range: for "amy" the span covers
     * indexes 0 to 4, and the space sits at index 4.
     */
    var atEndFlag: Char = '\u2005'
    override fun toString(): String {
        return "MentionUser{" +
                "name=" + name +
                '}'
    }
    private val displayText: CharSequence
        get() = "@$name"


    //回复@时的回复文案
    private val replaydisplayText: CharSequence
        get() = "回复$name"


    //回复@时的回复文案
    val replayspannableString: Spannable
        get() {
            // Requires App.currentActivity to be non-null, because !! throws otherwise.
            styleSpan = ForegroundColorSpan(App.currentActivity!!.resources.getColor(R.color.c_999999))
            val spannableString = SpannableString(replaydisplayText)
            spannableString.setSpan(styleSpan, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of both spans.
            spannableString.setSpan(this, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val text = SpannableStringBuilder()
                    .append(spannableString)
                    .append(atEndFlag)
            return text
        }
    /**
     * Holds only the color span from the most recent getter call, and that span is the one isBreak
     * removes.
     */
    private var styleSpan: Any? = null

    //默认@的颜色
    val spannableString: Spannable
        get() {
            styleSpan = ForegroundColorSpan(Color.BLACK)
            val spannableString = SpannableString(displayText)
            spannableString.setSpan(styleSpan, 0, spannableString.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
            spannableString.setSpan(this, 0, spannableString.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
            val text = SpannableStringBuilder()
                    .append(spannableString)
                    .append(atEndFlag)
            return text
        }





    override fun isBreak(spannable: Spannable): Boolean {
        val spanStart = spannable.getSpanStart(this)
        val spanEnd = spannable.getSpanEnd(this)
        var flag = false
        // Both values are -1 when this object is not attached to the spannable, so the check is
        // skipped and false is returned.
        if (spanStart >= 0 && spanEnd >= 0) {
            val excerpt = spannable.subSequence(spanStart, spanEnd)
            // Any edit inside the range breaks it: for name "amy", "@amy" becoming "@am" no longer
            // matches. A reply span holds "回复amy" instead.
            if (excerpt.toString() != displayText && excerpt.toString() != replaydisplayText) {
                flag = true
            }
        }
        if (flag && styleSpan != null) {
            // Only the color span is removed, and the mention span itself stays attached.
            spannable.removeSpan(styleSpan)
            styleSpan = null
        }
        return flag
    }
}
