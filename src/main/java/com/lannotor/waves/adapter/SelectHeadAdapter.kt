/*
 * Shows head images in square cells sized so that three fit across the screen. Each cell gets a
 * 5dp padding, and Glide loads the image with a default head as placeholder and error image.
 */
package com.lannotor.waves.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.tools.ScreenUtils
import com.lannotor.waves.R

class SelectHeadAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_head) {
    override fun convert(helper: BaseViewHolder?, item: String?) {

        val ivHead = helper?.getView<ImageView>(R.id.iv_head)
        val lp: ViewGroup.LayoutParams? = ivHead?.layoutParams
        // The side is the screen width minus 16dp on each side, divided by three; for example
        // 1080px at density 3 gives (1080 − 48 × 2) / 3 = 328px.
        lp?.width =
            (ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 16f) * 2) / 3
        lp?.height =
            (ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 16f) * 2) / 3

        ivHead?.setPadding(
            ScreenUtils.dip2px(mContext, 5f),
            ScreenUtils.dip2px(mContext, 5f),
            ScreenUtils.dip2px(mContext, 5f),
            ScreenUtils.dip2px(mContext, 5f)
        )
        // The changed params are set back on the view so the new size takes effect.
        ivHead?.layoutParams = lp
        Glide.with(mContext).load(item).placeholder(R.mipmap.default_head)
            .error(R.mipmap.default_head)
            .into(ivHead!!)
    }
}
