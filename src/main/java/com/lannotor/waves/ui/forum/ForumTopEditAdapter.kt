/*
 * Binds each category's name into the tv_tag text of an item_forum_edit row, and a null item
 * leaves that text null.
 */
package com.lannotor.waves.ui.forum

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.CategoryEntity

class ForumTopEditAdapter: BaseQuickAdapter<CategoryEntity.Category, BaseViewHolder>(R.layout.item_forum_edit) {
    override fun convert(helper: BaseViewHolder?, item: CategoryEntity.Category?) {
        helper?.setText(R.id.tv_tag, item?.name)
    }
}
