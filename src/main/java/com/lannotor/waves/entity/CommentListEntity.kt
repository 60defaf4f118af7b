/*
 * Holds a comment count and one page of comments. Each comment carries its author, its text, its
 * like state and the friends it mentions. Through re_comment, each comment also carries one nested
 * reply target. The paging fields describe where this page sits among all comments.
 */
package com.lannotor.waves.entity

data class CommentListEntity(
    val comment_count: Int,
    val comment_list: CommentList
){
    class CommentList(
        val current_page: Int,
        val data: List<Data>,
        val last_page: Int,
        val per_page: Int,
        val total: Int
    ){
        /**
         * islike and like_num are var, so a like can be shown by changing this object in place.
         * Nothing here keeps the two values consistent, so code that changes one must also update
         * the other.
         */
        class Data(
            val avatar: String,
            val comment_num: Int,
            val content: String,
            val createtime: Int,
            val createtime_text: String,
            val friend_ids: String,
            val friend_list: List<Friend>,
            val id: Int,
            //是否被点赞
            var islike: Int,
            //点赞数量
            var like_num: Int,
            val like_user_ids: String,
            val nickname: String,
            val notice_user_id: Int,
            val path: String,
            val posts_id: Int,
            val re_comment: ReComment,
            val re_comment_id: Int,
            val re_comment_num: Int,
            val status: Int,
            val updatetime: Int,
            val user_id: Int
        ){
            class Friend(
                val id: Int,
                val nickname: String
            )

            /**
             * Repeats most Data fields but is fully immutable. It lacks islike, like_user_ids,
             * re_comment_num and its own re_comment, and it types friend_list as List<Any>. Reply
             * nesting therefore stops at one level.
             */
            class ReComment(
                val avatar: String,
                val comment_num: Int,
                val content: String,
                val createtime: Int,
                val createtime_text: String,
                val friend_ids: String,
                val friend_list: List<Any>,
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
}
