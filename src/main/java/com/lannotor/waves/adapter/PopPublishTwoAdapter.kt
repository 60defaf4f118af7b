/*
 * Lists the SonCategory entries under a Category with an image and a name; unlike the category
 * list, the Glide load here gives no error image.
 */
package com.lannotor.waves.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.CategoryEntity

class PopPublishTwoAdapter : BaseQuickAdapter<CategoryEntity.Category.SonCategory, BaseViewHolder>(R.layout.item_pop_publish_two) {

    override fun convert(helper: BaseViewHolder?, item: CategoryEntity.Category.SonCategory?) {
        Glide.with(mContext).load(item?.image).into(helper?.getView<ImageView>(R.id.iv_avater)!!)
        helper?.setText(R.id.tv_name,item?.name)
    }
}
