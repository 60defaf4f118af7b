/*
 * Wraps one integer flag, isrefuse, as a check result.
 */
package com.lannotor.waves.entity

data class CheckState(
    val isrefuse: Int
)
