/*
 * Carries a row type code that multi-type adapters read through getItemType to choose a layout.
 */
package com.lannotor.waves.ui.forum

import com.chad.library.adapter.base.entity.MultiItemEntity

class SchoolForumEntity(var type: Int) : MultiItemEntity{
    companion object{
        var LEFTTEXTRIGHTPIC = 0
        var THREE = 1
        var ALLTEXT = 2
        var BANNER = 3
        var ZHONGJIE = 4
    }
    override fun getItemType(): Int {
        // Returns the code passed to the constructor, which is not checked against the companion
        // codes.
        return type
    }
}
