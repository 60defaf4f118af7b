/*
 * Pairs an event string with a payload of type ChartHistoryEntity.MessgeList.Data.
 */
package com.lannotor.waves.entity

data class RceiveMessageEntity(
    val data: ChartHistoryEntity.MessgeList.Data,
    val event: String
)
