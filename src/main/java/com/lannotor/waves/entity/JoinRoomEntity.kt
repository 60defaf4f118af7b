/*
 * Carries the single isrefuse integer returned for a room join.
 */
package com.lannotor.waves.entity

data class JoinRoomEntity(
    val isrefuse: Int
)
