/*
 * Holds location entries, each tied to a parent through pid and a level.
 */
package com.lannotor.waves.entity

data class LocationEntity(
    val list: List<Data>
) {
    class Data(
        val first: String,
        val id: Int,
        val level: Int,
        val name: String,
        val pid: Int,
        val recommend: Int
    )
}
