/*
 * Holds one lazily created ImageEngine for the picture selector, returned by createGlideEngine on
 * every call.
 */
package com.lannotor.waves.utils

import com.luck.picture.lib.engine.ImageEngine

/**
 * 图片选择器的图片引擎
 */
class GlideEngineMy private constructor() : ImageEngine {

    companion object {
        private val instance by lazy { GlideEngineMy() }

        @JvmStatic
        fun createGlideEngine(): GlideEngineMy = instance
    }
}
