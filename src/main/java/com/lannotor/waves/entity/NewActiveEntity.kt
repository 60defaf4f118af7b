/*
 * Wraps one page of activity entries, each holding an image, a name, a link and a related post id.
 */
package com.lannotor.waves.entity

data class NewActiveEntity(
    val activ_list: ActivList
) {
	class ActivList(
		val current_page: Int,
		val data: List<Data>,
		val last_page: Int,
		val per_page: Int,
		val total: Int
	) {
		class Data(
			val id: Int,
			val image: String,
			val name: String,
			val posts_id: Int,
			val url: String
		)
	}
}
