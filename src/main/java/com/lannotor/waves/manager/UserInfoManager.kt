/*
 * Keeps login state in SPUtils and the app-wide socket client, and exposes LiveData for jumps and
 * verification. saveUser stores the user's fields, then replaces App.client with a fresh socket
 * and, if the blocking connect succeeds, sends a message_num request carrying the user id.
 * hasLogin reads back the token and user id that saveUser stored, so it reflects the last save.
 * verifySchool opens the certification screen and hands back verifyInfo for the caller to observe.
 */
package com.lannotor.waves.manager

import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.lannotor.waves.App
import com.lannotor.waves.bean.WsUserBean
import com.lannotor.waves.entity.Userinfo
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.socket.JWebSocketClient
import com.lannotor.waves.ui.mine.StudentCertificationActivity
import com.lannotor.waves.utils.SPUtils

import java.net.URI

object UserInfoManager {

    var jumpInfo = MutableLiveData<Int>()

    var verifyInfo = MutableLiveData<Int>()

    fun saveUser(data: Userinfo) {
        SPUtils.getInstance().put(WavesConstant.USERPHONE, data.mobile)
        SPUtils.getInstance().put(WavesConstant.TOKEN, data.token)
        SPUtils.getInstance().put(WavesConstant.USERID, data.id.toString())
        SPUtils.getInstance().put(WavesConstant.SCHOOLID, data.school_id.toString())
        SPUtils.getInstance().put(WavesConstant.AVATAR, data.avatar)
        SPUtils.getInstance().put(WavesConstant.NICKNAME, data.nickname)
        SPUtils.getInstance().put(WavesConstant.USERID, data.id.toString())

        try {
            App.client = null
            App.client =
                JWebSocketClient(URI.create(WavesConstant.WSBASEURL))
            // Sent only once connected: the server may be unreachable (the socket keeps trying).
            if (App.client?.connectBlocking() == true) App.client?.send(
                Gson().toJson(
                    arrayOf(
                        "message_num",
                        WsUserBean(data.id.toString())
                    )
                )
            )
        } catch (e: InterruptedException) {
            // An interrupted connectBlocking is only logged; the stored fields stay saved and
            // App.client keeps the new, unconnected client.
            e.printStackTrace()
        }
    }

    fun hasLogin(): Boolean {
        // Both values must be non-empty; a stored token without a user id does not count as logged
        // in.
        if (SPUtils.getInstance().getString(WavesConstant.TOKEN) != "" &&
            SPUtils.getInstance().getString(WavesConstant.USERID) != ""
        ) {
            return true
        }
        return false
    }

    /**
     * If App.currentActivity is null no screen opens, but verifyInfo is still returned.
     */
    fun verifySchool(): LiveData<Int> {
        App.currentActivity?.startActivity(
            Intent(
                App.currentActivity,
                StudentCertificationActivity::class.java
            )
        )

        return verifyInfo

    }
}
