package com.lannotor.waves.entity

/**
 * One vote choice, where only ischeck can change in place and vote_num defaults to 0.
 */
data class Option(
	val id: Int,
	var ischeck : Int,
	val name: String,
	val user_ids: String,
	val vote_id: Int,
	val vote_num: Int = 0
)
