/*
 * Pairs an event string with a Data record for one message.
 */
package com.lannotor.waves.entity

data class SendMessResponseEntity(
    val `data`: Data,
    val event: String
) {
    /**
     * from_user_id is an Int but to_user_id is a String, so comparing them needs a conversion.
     */
    class Data(
        val avatar: String,
        val content: String,
        val createtime_text: String,
        val filesize: Int,
        val from_user_id: Int,
        val id: String,
        val nickname: String,
        val second: String,
        val tmp_id: String,
        val to_user_id: String,
        val type: Int
    )
}
