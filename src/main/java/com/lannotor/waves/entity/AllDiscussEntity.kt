/*
 * Groups one Comment with a ReCommentList page of replies as immutable values; the generated
 * data-class equality covers only these two properties.
 */
package com.lannotor.waves.entity

data class AllDiscussEntity(
    val comment: Comment,
    val re_comment_list: ReCommentList
) {
    /**
     * Comment is a plain class rather than a data class, so equals falls back to identity, and two
     * AllDiscussEntity values with separately built but identical comments compare unequal.
     */
    class Comment(
        val comment_num: Int,
        val content: String,
        val createtime: Int,
        val createtime_text: String,
        val friend_ids: String,
        val friend_list: List<Friend>,
        val id: Int,
        val like_num: Int,
        val notice_user_id: Int,
        val path: String,
        val avatar: String,
        val nickname: String,
        val posts_id: Int,
        val re_comment_id: Int,
        val status: Int,
        val updatetime: Int,
        val user_id: Int
    )
    /**
     * The paging numbers are stored as given; nothing here checks them against data's size.
     */
    class ReCommentList(
        val current_page: Int,
        val data: List<Data>,
        val last_page: Int,
        val per_page: Int,
        val total: Int
    ) {
        /**
         * Data repeats Comment's fields and adds from_comment, but the two share no supertype, so
         * each needs separate handling.
         */
        class Data(
            val avatar: String,
            val comment_num: Int,
            val content: String,
            val createtime: Int,
            val createtime_text: String,
            val friend_ids: String,
            val friend_list: List<Friend>,
            val from_comment: FromComment,
            val id: Int,
            val like_num: Int,
            val nickname: String,
            val notice_user_id: Int,
            val path: String,
            val posts_id: Int,
            val re_comment_id: Int,
            val status: Int,
            val updatetime: Int,
            val user_id: Int
        )
    }


}
