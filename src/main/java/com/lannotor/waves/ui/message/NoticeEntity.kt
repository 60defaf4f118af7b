/*
 * Wraps one notice data record together with an integer row type, which it reports to the adapter
 * as its multi-item type so the adapter can pick the row layout.
 */
package com.lannotor.waves.ui.message

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lannotor.waves.entity.NoticeIndexEntity

class NoticeEntity(var attention: Int, var data: NoticeIndexEntity.CommentList.Data) :
    MultiItemEntity {
    override fun getItemType(): Int {
        return attention
    }

    companion object {
        val ATTENTION = 0
        var SYSTEM = 1
            private set
        var PINGLUN = 2
            private set
        var BANNER = 3
            private set
    }

}
