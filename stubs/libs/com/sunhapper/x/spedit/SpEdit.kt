// Stand-in for SpEditTool's insertSpannableString: puts a (spanned) text in place of the
// selection of an Editable, or at its end when it has no cursor; callable on the Editable too.
@file:JvmName("SpEdit")

package com.sunhapper.x.spedit

import android.text.Editable
import android.text.Selection

fun insertSpannableString(editable: Editable, text: CharSequence) {
    var start = Selection.getSelectionStart(editable)
    var end = Selection.getSelectionEnd(editable)
    if (start < 0 || end < 0) {
        start = editable.length
        end = start
    }
    editable.replace(minOf(start, end), maxOf(start, end), text)
}

@JvmName("insertSpannableStringInto")
fun Editable.insertSpannableString(text: CharSequence) = insertSpannableString(this, text)
