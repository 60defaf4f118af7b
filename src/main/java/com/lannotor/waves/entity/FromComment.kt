/*
 * Holds one comment record: author avatar and nickname, text, like and reply counts, raw and
 * formatted times, and ids for post, reply and user.
 */
package com.lannotor.waves.entity

data class FromComment(
    val avatar: String,
    val comment_num: Int,
    val content: String,
    val createtime: Int,
    val createtime_text: String,
    val friend_ids: String,
    val friend_list: List<Any>,
    val id: Int,
    val like_num: Int,
    val like_user_ids: Any,
    val nickname: String,
    val notice_user_id: Int,
    val path: String,
    val posts_id: Int,
    val re_comment_id: Int,
    val status: Int,
    val updatetime: Int,
    val user_id: Int
)
