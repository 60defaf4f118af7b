/*
 * Describes one vote and its options; only allow_vote and vote_num are reassignable.
 */
package com.lannotor.waves.entity

data class VoteEntity(
    var allow_vote: Int,
    val id: Int,
    val name: String,
    val option: List<Option>,
    val posts_id: Int,
    val sort: Int,
    val type: Int,
    var vote_num: Int
)
