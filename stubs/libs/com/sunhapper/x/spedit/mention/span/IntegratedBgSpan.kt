// Stand-in for SpEditTool's IntegratedBgSpan: a span SpXEditText keeps whole (the cursor stays out
// of it; deleting into it deletes all of it), with the background span its owner may show on it.
package com.sunhapper.x.spedit.mention.span

import android.text.style.BackgroundColorSpan

interface IntegratedBgSpan {
    var isShow: Boolean
    var bgSpan: BackgroundColorSpan?
}
