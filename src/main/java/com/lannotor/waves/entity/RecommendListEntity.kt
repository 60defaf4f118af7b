/*
 * Holds one page of recommended users plus its paging counters.
 */
package com.lannotor.waves.entity

data class RecommendListEntity(
    val recommend_list: RecommendList
) {
    class RecommendList(
        val current_page: Int,
        val `data`: List<Data>,
        val last_page: Int,
        val per_page: Int,
        val total: Int
    ) {
        /**
         * isconcern and ismutual are var and may change after construction, while every other
         * field is fixed.
         */
        class Data(
            val avatar: String,
            val id: Int,
            val intro: String,
            var isconcern: Int,
            var ismutual: Int,
            val nickname: String
        )
    }
}
