/*
 * Wraps a single School under the school_info property.
 */
package com.lannotor.waves.entity

data class SchoolDetailEntity(
    val school_info: School
)
