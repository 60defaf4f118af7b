/*
 * Binds each MineCommonBean to an item_common_mine row, setting the iv image from resourceId and
 * the tv text from title; it skips the row when the helper or item is null.
 */
package com.lannotor.waves.ui.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R

class MineCommonAdapter : BaseQuickAdapter<MineCommonBean, BaseViewHolder>(R.layout.item_common_mine) {

    override fun convert(helper: BaseViewHolder?, item: MineCommonBean?) {
        if (helper != null && item != null) {
            helper.setImageResource(R.id.iv,item.resourceId)
            helper.setText(R.id.tv,item.title)
        }
    }
}
