/*
 * Wraps a list of Notice entries in an immutable data class, with Notice declared as a nested
 * plain class.
 */
package com.lannotor.waves.entity

data class SystemNoticeEntity(
    val notice_list: List<Notice>
) {
    /**
     * Without the data modifier, two Notice objects are equal only when they are the same
     * instance, not when their fields match.
     */
    class Notice(
        val content: String,
        val createtime: Int,
        val createtime_text: String,
        val id: Int,
        val isread: Int,
        val join_id: Int,
        val join_json: List<Any>,
        val name: String,
        val readtime: Int,
        val status: Int,
        val type: Int,
        val user_id: Int
    )
}
