/*
 * Binds each location entry's name to one row of a country picker; a null item passes a null name
 * to setText.
 */
package com.lannotor.waves.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.LocationEntity

class SelectCountryAdapter :
    BaseQuickAdapter<LocationEntity.Data, BaseViewHolder>(R.layout.item_select_country) {
    override fun convert(helper: BaseViewHolder?, item: LocationEntity.Data?) {
        if (helper != null) {
            helper.setText(R.id.tv_item, item?.name)
        }
    }
}
