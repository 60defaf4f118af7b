/*
 * Wraps a chat-history message record as a list item whose view type is its attention value.
 */
package com.lannotor.waves.ui.message

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lannotor.waves.entity.ChartHistoryEntity

/**@Package:com.lannotor.waves.ui.message @Description:聊天实体 */

class ChartEntity(var attention: Int, var data: ChartHistoryEntity.MessgeList.Data) : MultiItemEntity {
    /**
     * The list adapter reads this value to choose the row layout.
     */
    override fun getItemType(): Int = attention


    companion object {
        val ME = 0

        val NOTME = 1

        /**
         * time .
         */
        val TIME = 2
    }
}
