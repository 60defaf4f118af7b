/*
 * Immutable value pairing a url with its imagewidth and imageheight, both kept as strings.
 */
package com.lannotor.waves.entity

data class SizeBean(
    val imageheight: String,
    val imagewidth: String,
    val url: String
)
