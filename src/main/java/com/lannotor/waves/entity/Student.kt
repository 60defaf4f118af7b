/*
 * Immutable value for a student: ids, name, no, major, school_id with school_name, status,
 * createtime and confirmtime.
 */
package com.lannotor.waves.entity

data class Student(
    val confirmtime: Int,
    val createtime: Int,
    val id: Int,
    val major: String,
    val name: String,
    val no: String,
    val school_id: Int,
    val school_name: String,
    val status: Int,
    val user_id: Int
)
