/*
 * Binds each system notice to a row with its time text, content and sender name; each field is set
 * separately from the item.
 */
package com.lannotor.waves.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.SystemNoticeEntity

class SystemNoticeAdapter :
    BaseQuickAdapter<SystemNoticeEntity.Notice, BaseViewHolder>(R.layout.item_system_notice) {
    override fun convert(helper: BaseViewHolder?, item: SystemNoticeEntity.Notice?) {
        if (helper != null) {
            helper.setText(R.id.tv_time, item?.createtime_text)
            helper.setText(R.id.tv_detail, item?.content)
            helper.setText(R.id.tv_system_name, item?.name)
        }
    }
}
