/*
 * Models a response envelope with status fields and a list of Data entries, each holding several
 * names, an id and tel.
 */
package com.lannotor.waves.entity

data class ZoneCodeEntity(
    val code: Int,
    val `data`: List<Data>,
    val error: Boolean,
    val msg: String,
    val success: Boolean,
    val time: Int
){
     class Data(
        val en: String,
        val id: Int,
        val name: String,
        val pinyin: String,
        val short: String,
        val tel: Int
    )
}
