/*
 * Renders category tags, colouring the tag at currentPosition as selected and every other tag as
 * plain.
 */
package com.lannotor.waves.ui.forum

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.CategoryEntity

class ForumTopAdapter: BaseQuickAdapter<CategoryEntity.Category, BaseViewHolder>(R.layout.item_forum_top) {
    /**
     * Setting this redraws all rows, so the old and new selected tags both change colour.
     */
    var currentPosition = 0
    set(value) {
        field = value
        notifyDataSetChanged()
    }
    override fun convert(helper: BaseViewHolder?, item: CategoryEntity.Category?) {
        helper?.let {
            val tv_content = it.getView<TextView>(R.id.tv_tag)
            // Compares against the holder's layout position, so the highlight follows a position
            // rather than a particular item.
            if (currentPosition == it.layoutPosition) {
                tv_content.setTextColor(mContext.resources.getColor(R.color.c_007AFF))
                tv_content.setBackgroundResource(R.drawable.e8f5ff_all_radis)
            } else {
                tv_content.setTextColor(mContext.resources.getColor(R.color.c_999999))
                tv_content.setBackgroundResource(R.drawable.f7f7f7_all_radis)
            }
            it.setText(R.id.tv_tag, item?.name)
        }
    }
}
