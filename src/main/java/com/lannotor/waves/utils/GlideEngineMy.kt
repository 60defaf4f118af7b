package com.lannotor.waves.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine

/**
 * 图片选择器用 Glide 加载图片
 */
class GlideEngineMy private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    companion object {
        private val instance by lazy { GlideEngineMy() }

        @JvmStatic
        fun createGlideEngine(): GlideEngineMy = instance
    }
}
