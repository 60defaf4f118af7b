// Stand-in for SpEditTool's BreakableSpan: a span that can tell when an edit has broken the text
// under it; SpXEditText then removes it.
package com.sunhapper.x.spedit.mention.span

import android.text.Spannable

interface BreakableSpan {
    fun isBreak(spannable: Spannable): Boolean
}
