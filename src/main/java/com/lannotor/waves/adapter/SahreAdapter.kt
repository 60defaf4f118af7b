/*
 * Binds each share entry to a row with its icon resource and name; the icon is set only when the
 * item is non-null, while the text is set in every case.
 */
package com.lannotor.waves.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.bean.ShareBean

class SahreAdapter :
    BaseQuickAdapter<ShareBean, BaseViewHolder>(R.layout.item_share) {
    override fun convert(helper: BaseViewHolder?, item: ShareBean?) {
        if (helper != null) {
            item?.let {
                helper.setImageResource(R.id.iv, it.icon)
            }
            helper.setText(R.id.tv, item?.name)
        }
    }
}
