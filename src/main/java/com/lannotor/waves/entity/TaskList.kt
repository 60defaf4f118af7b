/*
 * Immutable value of three strings: font_color, image and name.
 */
package com.lannotor.waves.entity

data class TaskList(val font_color: String, val image: String, val name: String)
