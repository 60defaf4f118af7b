/*
 * Immutable wrapper holding major_list, a list of strings.
 */
package com.lannotor.waves.entity

data class TecEntity(val major_list: List<String>)
