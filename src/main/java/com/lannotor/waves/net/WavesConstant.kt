/*
 * Holds the server base address and the key names used with SPUtils. WSBASEURL is recomputed on
 * every read, so it always includes the token currently stored under the TOKEN key.
 */
package com.lannotor.waves.net

import com.lannotor.waves.utils.SPUtils

object WavesConstant {

    val BASEURL: String
    var SOFT_KEY_BOARD_HEIGHT: String ="soft_key_board_height"

    var SHAREURL: String = "share_url"

    //学校id
    val SCHOOLID: String

    //token
    val TOKEN: String

    //用户id
    val USERID: String

    //用户头像
    val AVATAR: String

    //用户手机号
    val USERPHONE: String

    //用户昵称
    val NICKNAME: String

    //长连接地址，带上当前保存的token（每次读取时取当前的token）
    val WSBASEURL: String get() = System.getProperty("waves.ws", "ws://203.0.113.10:9501") + "?token=" + SPUtils.getInstance().getString(TOKEN)

    //关于我们电话
    var ABOUT_TEL: String

    init {

        // System.getProperty returns the second argument when the property is unset, so this reads
        // the default address.
        BASEURL = System.getProperty("waves.server", "https://www.smallwaves.example/")
        TOKEN = "token"
        AVATAR = "avatar"
        USERID = "userid"
        SCHOOLID = "schoolid"
        NICKNAME = "nickname"
        USERPHONE = "userphone"

        ABOUT_TEL = "about_tel"
    }


}
