/*
 * Holds a category list, where each Category carries display text, colour, price unit, status,
 * sort weight and creation and update times.
 */
package com.lannotor.waves.entity

data class TiaoSanSecondCategoryEntity(
    val category_list: List<Category>
) {
    /**
     * Its fields are a superset of the nested Category used by the listing posts.
     */
    class Category(
        val createtime: Int,
        val description: String,
        val id: Int,
        val image: String,
        val left_color: String,
        val name: String,
        val price_unit: String,
        val status: Int,
        val updatetime: Int,
        val weigh: Int
    )
}
