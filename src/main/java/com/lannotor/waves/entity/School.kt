/*
 * Immutable school record; as a data class, its equality compares all seven fields.
 */
package com.lannotor.waves.entity

data class School(
    val createtime: Int,
    val first: String,
    val id: Int,
    val image: String,
    val images: String,
    val name: String,
    val recommend: Int
)
