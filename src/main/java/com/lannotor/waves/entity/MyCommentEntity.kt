/*
 * Holds one page of a user's comments: the page fields (current, last, per-page, total) wrap a
 * list of entries, and each entry carries its author, counts, tagged friends and the post it was
 * made on.
 */
package com.lannotor.waves.entity

data class  MyCommentEntity(
	val comment_list: CommentList
) {
	/**
	 * Only the outermost type is a data class, so equals and toString on these nested classes
	 * compare and print by reference, not by field.
	 */
	class CommentList(
		val current_page: Int,
		val data: List<Data>,
		val last_page: Int,
		val per_page: Int,
		val total: Int
	){
		class Data(
			val avatar: String,
			val comment_num: Int,
			val content: String,
			val createtime: Int,
			val createtime_text: String,
			val friend_ids: String,
			val friend_list: List<Friend>,
			val id: Int,
			val like_num: Int,
			val like_user_ids: String,
			val nickname: String,
			val notice_user_id: Int,
			val path: String,
			val posts: Posts,
			val posts_id: Int,
			val re_comment_id: Int,
			val status: Int,
			val updatetime: Int,
			val user_id: Int
		){
			class Friend(
				val id: Int,
				val nickname: String
			)
			/**
			 * Non-null here, so every entry must carry a post, unlike the nullable posts in
			 * NoticeIndexEntity.
			 */
			class Posts(
				val covers: List<String>,
				val id: Int,
				val name: String,
				val nickname: String,
				val user_id: Int
			)
		}
	}
}
