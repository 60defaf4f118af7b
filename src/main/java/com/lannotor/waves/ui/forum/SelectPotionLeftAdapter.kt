/*
 * Left column of areas in which one row stands out as selected. currentPosition holds the selected
 * index, and convert gives that row its own text and background colours.
 */
package com.lannotor.waves.ui.forum

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.AreaDataEntity

class SelectPotionLeftAdapter : BaseQuickAdapter<AreaDataEntity.Area, BaseViewHolder>(R.layout.item_select_position_left) {

    var currentPosition = 0
        set(value) {
            notifyDataSetChanged()
            field = value
        }

    override fun convert(helper: BaseViewHolder?, item: AreaDataEntity.Area?) {
        helper?.apply {
            setText(R.id.tv, item?.name)
            // The check uses layoutPosition, so the row at index currentPosition gets the selected
            // style. The default of 0 selects the first row.
            when (currentPosition == layoutPosition) {
                true -> {
                    setTextColor(R.id.tv, mContext.resources.getColor(R.color.c_ec754b))
                    setBackgroundColor(R.id.c_item, mContext.resources.getColor(R.color.white))
                }
                false -> {
                    setTextColor(R.id.tv, mContext.resources.getColor(R.color.c_333333))
                    setBackgroundColor(R.id.c_item, mContext.resources.getColor(R.color.c_f5f6f7))
                }
            }
        }
    }
}
