package com.lannotor.waves.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.lannotor.waves.App
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.socket.JWebSocketClient
import com.lannotor.waves.utils.SPUtils
import java.net.URI

/**
 * 屏幕点亮或熄灭的广播（App 中动态注册）。屏幕点亮时，已登录而还没有长连接（冷启动）时连接。
 */
class ScreenOnOffReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.i("ScreenOnOffReceiver", intent.action.toString())
        if (intent.action == Intent.ACTION_SCREEN_ON &&
            SPUtils.getInstance().getString(WavesConstant.TOKEN) != "" &&
            App.client == null
        ) {
            App.client = JWebSocketClient(URI.create(WavesConstant.WSBASEURL))
            App.client?.connect()
        }
    }
}
