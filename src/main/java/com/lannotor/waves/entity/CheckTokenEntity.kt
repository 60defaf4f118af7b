/*
 * Pairs a token string with its integer expires_in value.
 */
package com.lannotor.waves.entity

data class CheckTokenEntity(
    val expires_in: Int,
    val token: String
)
