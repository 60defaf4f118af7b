/*
 * Binds each TouPiaoBean into an item_publish_toupiao row that shows vote_name and a summary of
 * option count and type, with iv_close registered for child clicks.
 */
package com.lannotor.waves.ui.publish

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.bean.TouPiaoBean

class PublishTouPiaoAdapter:BaseQuickAdapter<TouPiaoBean,BaseViewHolder>(R.layout.item_publish_toupiao){
    override fun convert(helper: BaseViewHolder?, item: TouPiaoBean?) {
        helper?.setText(R.id.tv_title,item?.vote_name)
        val type = if(item?.vote_type == 1) "单选" else "多选"
        // For example, three options with vote_type 1 give "3个选项/单选"; any vote_type other than 1
        // gives the second label.
        helper?.setText(R.id.tv_desc,"${item?.vote_option?.size}个选项/$type")
        helper?.addOnClickListener(R.id.iv_close)
    }

}
