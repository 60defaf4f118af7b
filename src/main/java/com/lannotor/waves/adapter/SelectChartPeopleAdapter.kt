/*
 * Shows each plain string as the text of one row; the list holds nothing else.
 */
package com.lannotor.waves.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R

class SelectChartPeopleAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_people) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        if (helper != null) {
            helper.setText(R.id.tv_item, item)
        }
    }
}
