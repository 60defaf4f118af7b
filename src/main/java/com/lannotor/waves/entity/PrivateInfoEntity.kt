/*
 * Data class of four integer settings, three mutable; message_receive is not.
 */
package com.lannotor.waves.entity

data class PrivateInfoEntity(
    var comment_show: Int,
    var message_limit: Int,
    val message_receive: Int,
    var post_show: Int
)
