/*
 * Holds one post together with a list of VoteEntity items. The outer data class compares, hashes
 * and copies by its two properties. The nested Posts is a plain class, so two detail objects count
 * as equal only when they share the same Posts instance.
 */
package com.lannotor.waves.entity

data class PostDetailEntity(
    val posts: Posts,
    val vote_list: List<VoteEntity>
) {
    /**
     * Every property is read-only and non-null, so an instance can only be built with all
     * thirty-three values supplied, and none can be changed afterwards.
     */
    class Posts(
        val avatar: String,
        val browse_num: Int,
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
        val iscollect: Int,
        val ishot: Int,
        val islike: Int,
        val isadmin: Int,
        val istop: Int,
        val isvideo: Int,
        val isvote: Int,
        val like_num: Int,
        val name: String,
        val nickname: String,
        val school_id: Int,
        val status: Int,
        val toptime: Int,
        val type: Int,
        val update_time: Int,
        val user_id: Int,
        val video: String,
        val video_length: String
    )
}
