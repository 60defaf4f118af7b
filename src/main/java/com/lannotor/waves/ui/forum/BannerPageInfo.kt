/*
 * Holds one app-wide banner page index, starting at 0, that any code can change.
 */
package com.lannotor.waves.ui.forum

object BannerPageInfo {
    var currentPage: Int = 0
}
