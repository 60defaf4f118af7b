/*
 * Puts each String item into et_info of an item_add_tou row and registers ll_delete so the host
 * receives its taps.
 */
package com.lannotor.waves.ui.publish

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R

class PublishAddTouAdapter:BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_add_tou){
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.et_info,item)
        helper.addOnClickListener(R.id.ll_delete)
    }

}
