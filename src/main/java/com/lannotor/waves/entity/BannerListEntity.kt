/*
 * Wraps banner_list; data-class equality compares the lists element by element.
 */
package com.lannotor.waves.entity

data class BannerListEntity(
    val banner_list: List<BannerInfo>
)
