/*
 * Models one page of listing posts. Paging counters wrap a Data list, and each Data item nests
 * attribute rows and a reduced category record.
 */
package com.lannotor.waves.entity

data class TiaoSaoListEntity(
    val posts_list: PostsList // 帖子列表
) {
    class PostsList(
        val current_page: Int, // 当前页码
        val data: List<Data>,
        val last_page: Int, // 总页数
        val per_page: Int, // 每页帖子数
        val total: Int // 总帖子数
    ) {
        /**
         * category_id_1 and category.id are separate fields, so one can be read without the nested
         * object.
         */
        class Data(
            val attr: List<Attr>,
            val category: Category,
            val category_id_1: Int,
            val covers: List<String>,
            val id: Int,
            val name: String,
            val url: String,
            val order1: Int,
            val price: Int
        ) {
            /**
             * Each Attr ties a value string to an attr_id and to its post through posts_id.
             */
            class Attr(
                val attr_id: Int,
                val isleft: Int,
                val posts_id: Int,
                val value: String
            )

            /**
             * Carries only id, left_color and price_unit.
             */
            class Category(
                val id: Int,
                val left_color: String,
                val price_unit: String
            )
        }
    }
}
