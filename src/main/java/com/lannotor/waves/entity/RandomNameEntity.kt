/*
 * Data class carrying a single read-only, non-null nickname string.
 */
package com.lannotor.waves.entity

data class RandomNameEntity (
    val nickname: String
)
