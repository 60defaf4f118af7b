package com.lannotor.waves.manager

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * 不自己滚动的网格（放在外层可滚动的页面中）
 */
class NoGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun canScrollVertically(): Boolean = false

    override fun canScrollHorizontally(): Boolean = false
}
