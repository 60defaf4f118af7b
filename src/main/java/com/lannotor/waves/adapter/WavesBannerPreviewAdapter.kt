package com.lannotor.waves.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

/**
 * Full-screen picture pages for the preview screen. Each entry is an image url or a local file
 * path; the whole picture is shown on black. The list is the caller's own, so after changing it
 * the caller calls notifyDataSetChanged().
 */
class WavesBannerPreviewAdapter(datas: ArrayList<String>) : BannerImageAdapter<String>(datas) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerImageHolder {
        val holder = super.onCreateHolder(parent, viewType)
        holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        holder.imageView.setBackgroundColor(Color.BLACK)
        return holder
    }

    override fun onBindView(holder: BannerImageHolder, data: String, position: Int, size: Int) {
        Glide.with(holder.itemView).load(data).into(holder.imageView)
    }
}
