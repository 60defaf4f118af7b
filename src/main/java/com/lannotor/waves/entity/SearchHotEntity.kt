/*
 * Groups banner entries and keyword entries as two read-only lists.
 */
package com.lannotor.waves.entity

/**
 * Data-class equality compares both lists, but Banner and Keywords are plain classes, so their
 * elements match only by identity.
 */
data class SearchHotEntity(
    val banner: List<Banner>,
    val keywords_list: List<Keywords>
) {
    class Banner(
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
    class Keywords(
        val id: Int,
        val ishot: Int,
        val name: String,
        val image: String,
        val times: Int,
        val weigh: Int
    )
}
