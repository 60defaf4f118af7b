/*
 * Wraps one page of posts: PostEntity holds a PostsList, which carries paging numbers beside a
 * list of DataX items. Only the outer wrapper is a data class, so its equality and copy reach
 * PostsList by reference.
 */
package com.lannotor.waves.entity

data class PostEntity(
    val posts_list: PostsList
) {
    class PostsList(
        val current_page: Int,
        val data: List<DataX>,
        val last_page: Int,
        val per_page: Int,
        val total: Int
    ) {
        /**
         * browse_num, ishot, istop, islike and like_num are var, so they can be changed on an
         * existing item without rebuilding it; every other property is fixed at construction.
         * covers and covers_size are separate lists, and nothing here ties their lengths together.
         */
        class DataX(
            val admin_id: Int,
            val avatar: String,
            var browse_num: Int,
            val comment_num: Int,
            val content: String,
            val covers: List<String>,
            val covers_size: List<SizeBean>,
            val createtime: Int,
            val createtime_text: String,
            val id: Int,
            var ishot: Int,
            var istop: Int,
            val image: String,
            val comment: String,
            val video: String,
            val video_length: String,
            var islike: Int,
            val isbanner: Int,
            var like_num: Int,
            val like_user_ids: String,
            val name: String,
            val nickname: String,
            val position: Int,
            val posts_id: Int,
            val status: Int,
            val updatetime: Int,
            val url: String,
            val user_id: Int,
            val weigh: Int
        )
    }
}
