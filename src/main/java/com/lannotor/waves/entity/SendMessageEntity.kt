/*
 * Holds a single message_id, kept as a String.
 */
package com.lannotor.waves.entity

data class SendMessageEntity(
    val message_id:String
)
