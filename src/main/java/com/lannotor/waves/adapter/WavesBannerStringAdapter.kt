package com.lannotor.waves.adapter

import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

/**
 * Banner pages of image urls (e.g. a school's pictures).
 */
class WavesBannerStringAdapter(datas: List<String>) : BannerImageAdapter<String>(datas) {
    override fun onBindView(holder: BannerImageHolder, data: String, position: Int, size: Int) {
        Glide.with(holder.itemView).load(data).into(holder.imageView)
    }
}
