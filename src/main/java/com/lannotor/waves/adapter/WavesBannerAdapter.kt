package com.lannotor.waves.adapter

import com.bumptech.glide.Glide
import com.lannotor.waves.entity.BannerInfo
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

/**
 * Banner pages of ad/banner entries: each page shows the entry's image. Taps are handled by the
 * banner's OnBannerListener, whose position indexes the same list.
 */
class WavesBannerAdapter(datas: List<BannerInfo>) : BannerImageAdapter<BannerInfo>(datas) {
    override fun onBindView(holder: BannerImageHolder, data: BannerInfo, position: Int, size: Int) {
        Glide.with(holder.itemView).load(data.image).into(holder.imageView)
    }
}
