/*
 * Immutable value holding a tool's id, name, image, url, status, weigh and createtime.
 */
package com.lannotor.waves.entity

data class ServiceTool(
    val createtime: Int,
    val id: Int,
    val image: String,
    val name: String,
    val status: Int,
    val url: String,
    val weigh: Int
)
