/*
 * Models one post, with its counters, flags, location ids, media and price, plus a list of
 * attribute rows. The outer class wraps a single Posts object, and each Attr refers back to its
 * post.
 */
package com.lannotor.waves.entity

/**
 * Only this outer class is a data class, so the nested Posts and Attr get no generated equals,
 * hashCode or copy, and they compare by reference.
 */
data class FleaMarketEntity(
    val posts: Posts,
) {
    /**
     * Every field is val, so a Posts object is read-only once built. Both browse and browse_num
     * are kept.
     */
    class Posts(
        val attr: List<Attr>,
        val browse: Int, //浏览数
        val browse_num: Int, //浏览数
        val category_id_1: Int,
        val category_id_2: Int,
        val city_id: Int,
        val collect_num: Int,
        val comment_num: Int,
        val content: String,
        val continent_id: Int,
        val country_id: Int,
        val covers: List<String>,
        val createtime: Int,
        val createtime_text: String,
        val hottime: Int,
        val id: Int,
        val isadmin: Int,
        val ishot: Int,
        val iscollect: Int,
        val islike: Int,
        val istop: Int,
        val isvideo: Int,
        val isvote: Int,
        val like_num: Int,
        val name: String,
        val price: Int,//价格
        val school_id: Int,
        val status: Int,
        val toptime: Int,
        val type: Int,
        val user_id: Int,
        val video: String,
        val video_length: Int,
    ) {

        /**
         * posts_id can be matched against Posts.id to tie an attribute row to its post.
         */
        class Attr(
            val attr_id: Int,
            val isleft: Int,
            val posts_id: Int,
            val value: String,
        )

    }
}
