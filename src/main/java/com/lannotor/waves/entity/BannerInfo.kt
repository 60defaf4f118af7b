/*
 * Holds one banner as an immutable data class whose equality and hashCode cover all eleven
 * properties.
 */
package com.lannotor.waves.entity

data class BannerInfo(
    val admin_id: Int,
    val createtime: Int,
    val id: Int,
    val image: String,
    val name: String,
    val position: Int,
    val posts_id: Int,
    val status: Int,
    val updatetime: Int,
    val url: String,
    val weigh: Int
)
