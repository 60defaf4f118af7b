/*
 * Pairs an event string with a list of message rows.
 */
package com.lannotor.waves.entity

data class MessageListEntity(
    val `data`: List<Data>,
    val event: String
) {
    /**
     * A plain class, so two rows compare by identity, not by their fields.
     */
    class Data(
        val avatar: String,
        val id: Int,
        val nickname: String,
        val content: String,
        val read_num: Int,
        val to_user_id: Int,
        val updatetime: Int,
        val updatetime_text: String,
        val user_id: Int
    )
}
