/*
 * Wraps a list of Area records; the val stops reassignment, but the ArrayList itself stays
 * mutable.
 */
package com.lannotor.waves.entity

data class AreaDataEntity(
    val list: ArrayList<Area>
) {
    class Area(
        val first: String,
        val id: Int,
        val level: Int,
        val name: String,
        val pid: Int,
        val recommend: Int
    )
}
