/*
 * Holds a flat list of Posts with no paging fields, unlike PostEntity. Only the outer class is a
 * data class, so the nested Posts compares by identity.
 */
package com.lannotor.waves.entity

data class PostEntity_(
    val posts_list: List<Posts>
) {
    /**
     * islike and like_num are var and can be changed in place; all other properties are read-only.
     */
    class Posts(
        val admin_id: Int,
        val avatar: String,
        val browse_num: Int,
        val comment_num: Int,
        val content: String,
        val covers: List<String>,
        val createtime: Int,
        val createtime_text: String,
        val id: Int,
        val image: String,
        val images: List<String>,
        val isbanner: Int,
        var islike: Int,
        var like_num: Int,
        val name: String,
        val nickname: String,
        val order1: Int,
        val order2: Int,
        val position: Int,
        val posts_id: Int,
        val status: Int,
        val updatetime: Int,
        val url: String,
        val video: String,
        val video_length: String,
        val user_id: Int,
        val weigh: Int
    )
}
