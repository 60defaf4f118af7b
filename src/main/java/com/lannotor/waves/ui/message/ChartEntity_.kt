/*
 * Wraps one chat history message with an attention value that is returned as the item type, so a
 * multi-item adapter picks the row layout from it; the companion lists the type values zero
 * through five.
 */
package com.lannotor.waves.ui.message

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lannotor.waves.entity.ChartHistoryEntity

class ChartEntity_ : MultiItemEntity {
    constructor(attention: Int, data: ChartHistoryEntity.MessgeList.Data) {
        this.attention = attention
        this.data = data
    }

    var attention:Int=0
        set
    lateinit var  data: ChartHistoryEntity.MessgeList.Data

    /**
     * The type is the attention value passed to the constructor, for example METEXT gives zero.
     */
    override fun getItemType(): Int {
        return attention
    }
    companion object{
        val METEXT=0
        var MEIMAGE=1
            private set
        var MEVOICE=2
            private set
        var NOMETEXT=3
            private set
        var NOMEIMAGE=4
            private set
        var NOMEVOICE=5
            private set
    }

}
