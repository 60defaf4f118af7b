/*
 * Binds sub-category items to banner cards, showing each name and loading each image with Glide,
 * and raises the card of the selected item. The selection is a single index across all banner
 * pages, so each card compares it with its page-local adapter position offset by the current page.
 */
package com.lannotor.waves.ui.forum

import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.CategoryEntity

class ForumItemBannerAdapter : BaseQuickAdapter<CategoryEntity.Category.SonCategory, BaseViewHolder>(
  R.layout.item_forum_banner_item
) {

  /**
   * Setting it rebinds every row, so both the old and the new selection get their elevation
   * updated.
   */
  var currentPosition = -1
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  override fun convert(helper: BaseViewHolder?, item: CategoryEntity.Category.SonCategory?) {
    helper?.setText(R.id.tv, item?.name)
    Glide.with(mContext).load(item?.image).into(helper?.getView(R.id.iv) as ImageView)
    val cardView = helper.getView<CardView>(R.id.cardview)
    // Each banner page shows 4 items; raise the selected one
    if (currentPosition == helper.adapterPosition + BannerPageInfo.currentPage * 4) {
      // For example, adapter position 2 on page 1 maps to index 2 + 1 * 4 = 6.
      cardView.cardElevation = 10F
    } else {
      cardView.cardElevation = 0F
    }
  }
}
