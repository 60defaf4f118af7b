/*
 * Shows each activity entry as just its image, loaded by Glide into iv_avater; when the holder is
 * null, the null check makes convert bind nothing.
 */
package com.lannotor.waves.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.NewActiveEntity

class NewActiveAdapter : BaseQuickAdapter<NewActiveEntity.ActivList.Data, BaseViewHolder>(R.layout.item_new_active) {

    override
    fun convert(helper: BaseViewHolder?, item: NewActiveEntity.ActivList.Data?) {
        if (helper != null) {
            Glide.with(mContext).load(item?.image).into(helper.getView<ImageView>(R.id.iv_avater)!!)
        }
    }
}
