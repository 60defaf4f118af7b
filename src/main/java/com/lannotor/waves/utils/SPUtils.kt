package com.lannotor.waves.utils

import android.content.Context
import android.content.SharedPreferences
import com.lannotor.waves.App

/**
 * The app's key-value store (token, user id, avatar, the day's hidden ads ...), on the
 * SharedPreferences of App.context. Reached as SPUtils.getInstance() and as SPUtils.instance.
 */
class SPUtils private constructor() {

    companion object {
        @JvmField
        val instance = SPUtils()

        @JvmStatic
        fun getInstance(): SPUtils = instance
    }

    private val sp: SharedPreferences
        get() = App.context!!.getSharedPreferences("waves", Context.MODE_PRIVATE)

    //未保存时为 ""
    fun getString(key: String): String = getString(key, "")

    fun getString(key: String, default: String): String = sp.getString(key, default) ?: default

    fun put(key: String, value: String?) {
        sp.edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    val all: Map<String, *>
        get() = sp.all
}
