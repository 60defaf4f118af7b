/*
 * Pairs category_list with an Other of two Int fields; other and each son_category are var, so
 * they can be replaced later.
 */
package com.lannotor.waves.entity

data class CategoryEntity(
    val category_list: List<Category>,
   var other: Other
) {
    class Other(
        val has_market: Int,
        val has_school: Int
    )
    /**
     * Category is a plain class, so it compares by identity.
     */
    class Category(
        val id: Int,
        val image: String,
        val name: String,
        var son_category:ArrayList<SonCategory>
    ) {
        class SonCategory(
            val id: Int,
            val image: String,
            val name: String
        )
    }

}
