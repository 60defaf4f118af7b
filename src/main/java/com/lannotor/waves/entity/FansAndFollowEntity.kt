/*
 * Models one paged list of users, nested from the response wrapper to the page to each user row.
 */
package com.lannotor.waves.entity

data class FansAndFollowEntity(
    val list: Datas
) {
    class Datas(
        val current_page: Int,
        val data: List<Data>,
        val last_page: Int,
        val per_page: Int,
        val total: Int
    ) {
        /**
         * isconcern and ismutual are var Int flags, so a row's flags can be changed in place
         * without rebuilding the list.
         */
        class Data(
            val avatar: String,
            val intro: String,
            var isconcern: Int,  //是否关注
            var ismutual: Int, //是否为双向
            val nickname: String,
            val user_id: Int
        )
    }
}
