/*
 * Wraps one user profile: avatar, gender code, nickname and user id.
 */
package com.lannotor.waves.entity

data class HoleUserEntity(
    val userinfo: Userinfo
) {
    class Userinfo(
        val avatar: String,
        val gender: Int,
        val nickname: String,
        val user_id: Int
    )
}
