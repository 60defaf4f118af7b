/*
 * Data class that wraps a single user_id string and compares instances by that value.
 */
package com.lannotor.waves.bean

data class WsUserBean(
    var user_id: String
)
