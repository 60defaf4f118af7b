/*
 * Holds a post's detail content as three non-null strings: image, text and vote.
 */
package com.lannotor.waves.entity

data class PostDetailContentEntity(
	val image: String,
	val text: String,
	val vote: String
)
