/*
 * Immutable wrapper whose only field is a single Student value.
 */
package com.lannotor.waves.entity

data class StudentVerfityDetailEntity(
    val student: Student
)
