/*
 * Lists categories in item_pop_publish_one with an image and a name; Glide loads the image into
 * iv_avater.
 */
package com.lannotor.waves.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.CategoryEntity

class PopPublishAdapter : BaseQuickAdapter<CategoryEntity.Category, BaseViewHolder>(R.layout.item_pop_publish_one) {

    var current: Int = -1
    override fun convert(helper: BaseViewHolder?, item: CategoryEntity.Category?) {
        // No placeholder is set, so xuexiao__ appears only after the image load fails.
        Glide.with(mContext).load(item?.image).error(R.mipmap.xuexiao__).into(helper?.getView<ImageView>(R.id.iv_avater)!!)
        helper?.setText(R.id.tv_name,item?.name)

    }
}
