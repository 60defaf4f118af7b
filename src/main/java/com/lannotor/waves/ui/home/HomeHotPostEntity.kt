/*
 * Wraps one post record with an integer row type, from 0 to 5; getItemType returns that type, and
 * the adapter uses it to pick a layout and binding branch.
 */
package com.lannotor.waves.ui.home

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lannotor.waves.entity.PostEntity

class HomeHotPostEntity(var type: Int, var datas: PostEntity.PostsList.DataX) :
    MultiItemEntity {
    companion object {
        val SINGLEWIDTH = 0
        var SINGLEHEIGHT = 1
        var THREE = 2
        var ALLTEXT = 3
        var VIDEO = 4
        var BANNER = 5
    }

    override fun getItemType(): Int {
        return type
    }
}
