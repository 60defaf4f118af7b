/*
 * Wraps a single Userinfo value, named userinfo, as its only property.
 */
package com.lannotor.waves.entity

data class LoginEntity(
    val userinfo: Userinfo
)
