/*
 * Right-hand list of areas that only shows each Area's name in tv_right. Unlike the left adapter,
 * it keeps no selection state or styling.
 */
package com.lannotor.waves.ui.forum

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.AreaDataEntity

class SelectPotionRightAdapter : BaseQuickAdapter<AreaDataEntity.Area, BaseViewHolder>(R.layout.item_select_position_right) {

    override fun convert(helper: BaseViewHolder?, item: AreaDataEntity.Area?) {
        helper?.apply {
            setText(R.id.tv_right, item?.name)
        }
    }

}
