/*
 * Wraps one Userinfo record; Userinfo is a plain class, not a data class, so two records compare
 * by reference, not by field.
 */
package com.lannotor.waves.entity

data class RegisterEntity(
    val userinfo: Userinfo
) {
    class Userinfo(
        val avatar: String,
        val createtime: Int,
        val expires_in: Int,
        val expiretime: Int,
        val id: Int,
        val mobile: String,
        val nickname: String,
        val token: String,
        val user_id: Int
    )
}
