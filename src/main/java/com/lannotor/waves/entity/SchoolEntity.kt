/*
 * Wraps a list of School records under school_list.
 */
package com.lannotor.waves.entity

data class SchoolEntity(
    val school_list: List<School>
)
