/*
 * Pairs an event string with a payload carrying one read_num count.
 */
package com.lannotor.waves.entity

data class MessageCountEntity(
    val `data`: Data,
    val event: String
) {
    class Data(
        val read_num: Int
    )
}
