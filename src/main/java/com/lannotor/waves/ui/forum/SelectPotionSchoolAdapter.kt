/*
 * List of schools in which each row shows the School's name and loads its image into the row icon
 * with Glide.
 */
package com.lannotor.waves.ui.forum

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.School

class SelectPotionSchoolAdapter :
    BaseQuickAdapter<School, BaseViewHolder>(R.layout.item_select_school) {

    override fun convert(helper: BaseViewHolder?, item: School?) {
        helper?.apply {
            setText(R.id.tv_schoolName, item?.name)
            // Glide loads asynchronously and replaces any earlier request on a recycled ImageView.
            Glide.with(mContext)
                .load(item?.image)
                .into(getView<ImageView>(R.id.iv_school_icon))
        }
    }
}
