/*
 * Shows a list of image URLs as square thumbnails, three across the screen width.
 */
package com.lannotor.waves.ui.home

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.tools.ScreenUtils
import com.lannotor.waves.R

class ThreePicAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pic) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        val iv = helper?.getView<View>(R.id.iv_pic) as ImageView
        val layoutParams = iv.layoutParams
        // The cell side is the screen width minus 16dp on each side, divided by three. A 1080px
        // screen at density 3 gives (1080 - 2*48) / 3 = 328px. The height uses the same formula,
        // so the cell is square.
        layoutParams.width = (ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 16f) * 2) / 3
        layoutParams.height = (ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 16f) * 2) / 3
        iv.layoutParams = layoutParams
        // Loads that are still pending or that fail show the default head picture.
        Glide.with(mContext).load(item).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(iv)
    }
}
