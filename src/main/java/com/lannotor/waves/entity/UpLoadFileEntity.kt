/*
 * Holds the single url string for an uploaded file.
 */
package com.lannotor.waves.entity

data class UpLoadFileEntity(
    val url: String
)
