/*
 * Binds each zone-code entry to a row showing its dialing prefix and name.
 */
package com.lannotor.waves.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.ZoneCodeEntity

class CodeAdapter : BaseQuickAdapter<ZoneCodeEntity.Data, BaseViewHolder>(R.layout.item_code) {
    override fun convert(helper: BaseViewHolder?, item: ZoneCodeEntity.Data?) {
        helper?.apply {
            // The tel value gets a leading plus, e.g. 86 shows as "+86"; a null tel shows "+null".
            setText(R.id.tv_code, "+${item?.tel}")
            setText(R.id.detail_name, item?.name)
        }
    }
}
