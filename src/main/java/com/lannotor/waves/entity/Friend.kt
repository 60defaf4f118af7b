/*
 * Read-only pair of id and nickname, with equality by reference.
 */
package com.lannotor.waves.entity

class Friend(
    val id: Int,
    val nickname: String
)
