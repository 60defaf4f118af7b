package com.lannotor.waves.manager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 不自己滚动的列表（放在外层可滚动的页面中）
 */
class NoLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun canScrollVertically(): Boolean = false

    override fun canScrollHorizontally(): Boolean = false
}
