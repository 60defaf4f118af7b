package com.lannotor.waves.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 屏幕点亮或熄灭的广播（App 中动态注册）。
 */
class ScreenOnOffReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
    }
}
