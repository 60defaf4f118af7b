/*
 * Keeps a comma-terminated list of closed ad ids in SPUtils, stored under the key App.currentDate,
 * so each date has its own list.
 */
package com.lannotor.waves.utils

import com.lannotor.waves.App

object AdsUtils {

    fun update(id:String){
        val hides = getHideIds()
        // Appends rather than replaces, so an id closed twice appears twice: "a," then update("a")
        // stores "a,a,".
        SPUtils.getInstance().put(App.currentDate, "$hides$id,")
    }

    /**
     * 当前广告存储取得的关闭的id
     */
    fun getHideIds():String{
        return SPUtils.getInstance().getString(App.currentDate, "").toString()
    }
}
