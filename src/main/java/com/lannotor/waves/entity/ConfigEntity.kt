/*
 * Wraps a single config_list value of type ConfigList.
 */
package com.lannotor.waves.entity

data class ConfigEntity(
    val config_list: ConfigList
)
