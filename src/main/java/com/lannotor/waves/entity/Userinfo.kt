/*
 * Holds a user's profile and session data, with token, expires_in and expiretime kept as plain
 * values.
 */
package com.lannotor.waves.entity

data class Userinfo(
    val avatar: String,
    val createtime: Int,
    val expires_in: Int,
    val expiretime: Int,
    val id: Int,
    val school_id: Int,
    val mobile: String,
    val nickname: String,
    val token: String,
    val user_id: Int
)
