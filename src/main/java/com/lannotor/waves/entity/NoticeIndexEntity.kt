/*
 * Bundles a paged comment list with one fans entry of the same Data shape and a new_notice string.
 */
package com.lannotor.waves.entity

data class NoticeIndexEntity(
	val comment_list: CommentList,
	val fans: CommentList.Data,
	val new_notice: String
) {
	class CommentList(
		val current_page: Int,
		val data: List<Data>,
		val last_page: Int,
		val per_page: Int,
		val total: Int
	) {
		/**
		 * Data mixes comment fields with image, url, isbanner, position and weigh, so the one
		 * shape serves both the list and fans.
		 */
		class Data(
			val avatar: String,
			val comment_num: Int,
			val content: String,
			val createtime: Int,
			val friend_ids: String,
			val createtime_text: String,
			val id: Int,
			val image: String,
			val isbanner: Int,
			val like_num: Int,
			val name: String,
			val nickname: String,
			val notice_user_id: Int,
			val path: String,
			val position: Int,
			val posts: Posts?,
			val posts_id: Int,
			val re_comment_id: Int,
			val status: Int,
			val type: Int,
			val updatetime: Int,
			val url: String,
			val user_id: Int,
			val weigh: Int
		) {
			class Posts(
				val id: Int,
				val name: String
			)
		}
	}
}
