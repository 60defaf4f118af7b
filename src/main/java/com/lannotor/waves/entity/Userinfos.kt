/*
 * Holds one user's profile values; every property is read-only except task_list, a var mutable
 * list.
 */
package com.lannotor.waves.entity

/**
 * Equality, hashCode and copy span all constructor properties, so editing task_list changes how
 * the object compares.
 */
data class Userinfos(
    val avatar: String,
    val background: String,
    val birth: String,
    val openid: String,
    val city_id: Int,
    val city_name: String,
    val concern_num: Int,
    val concern_status: Int,
    val country_id: Int,
    val comment_show: Int,
    val hastreehole: Int,
    val message_limit: Int,
    val message_receive: Int,
    val country_name: String,
    val fans_num: Int,
    val nicknametime: Int,
    val post_show: Int,
    val gender: Int,
    val id: Int,
    val intro: String,
    val mobile: String,
    val nickname: String,
    val school_id: Int,
    val change_nickname: Int,
    val school_name: String,
    var task_list: MutableList<TaskList>
)
