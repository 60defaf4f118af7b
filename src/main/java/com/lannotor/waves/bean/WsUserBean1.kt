/*
 * Data class that holds user_id and to_user_id, and both ids decide equality.
 */
package com.lannotor.waves.bean

data class WsUserBean1(
    var user_id: String,
    var to_user_id: String
)
