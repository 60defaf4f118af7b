/*
 * Pairs city_id with country_id as one value compared on both fields.
 */
package com.lannotor.waves.entity

data class AreaIdEntity(
    val city_id: Int,
    val country_id: Int
)
