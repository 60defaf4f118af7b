/*
 * Holds app-wide settings as plain strings plus one list of avatar strings, and has no logic of
 * its own.
 */
package com.lannotor.waves.entity

/**
 * Only the three hole fields are var, so they can be changed after the object is built.
 */
data class ConfigList(
    val about_address: String,
    val about_email: String,
    val about_fax: String,
    val about_intro: String,
    val about_mobile: String,
    val about_private: String,
    val about_service: String,
    val about_tel: String,
    val about_user: String,
    val forbiddenip: String,
    val login_background: String,
    val name: String,
    val timezone: String,
    val share_url: String,
    var hole_image: String, //洞背景
    var hole_text: String, //洞默认名
    var hole_avatar: List<String> //洞默认头像

)
