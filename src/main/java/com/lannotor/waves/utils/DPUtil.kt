/*
 * Reads the screen size in pixels from the context's display metrics and converts dp to pixels,
 * rounding by adding 0.5 before truncating.
 */
package com.lannotor.waves.utils

import android.content.Context

object DPUtil {

    fun screenWidth(context: Context?): Int = context!!.resources.displayMetrics.widthPixels

    fun screenHeight(context: Context?): Int = context!!.resources.displayMetrics.heightPixels

    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
