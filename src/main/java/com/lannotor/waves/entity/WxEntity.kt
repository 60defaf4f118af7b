/*
 * Groups access_token, refresh_token, expires_in and the identifier strings into one read-only
 * record.
 */
package com.lannotor.waves.entity

data class WxEntity(
    val access_token: String,
    val expires_in: Int,
    val openid: String,
    val refresh_token: String,
    val scope: String,
    val unionid: String
)
