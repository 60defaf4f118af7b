/*
 * Wraps a Java-WebSocket client that reads the "event" field of each incoming JSON frame and
 * passes the raw frame to a shared LiveData on the main thread. Once open, it sends a ping every
 * 20 seconds. The app keeps the live instance in App.client. When that instance closes or fails,
 * it releases the shared wake lock and puts a new client in its place: after a close it waits for
 * the handshake, and after an error it pauses 3 seconds and does not wait. Each new client
 * acquires the wake lock in its constructor.
 */
package com.lannotor.waves.socket

import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.App
import com.lannotor.waves.bean.WsUserBean
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.WavesConstant
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URI
import java.util.concurrent.TimeUnit
import org.java_websocket.client.WebSocketClient
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject

/**
 * Shared by every client: the first constructor creates it, and the current client's onClose or
 * onError releases and nulls it so the next constructor makes a fresh one.
 */
var mWakelock: PowerManager.WakeLock? = null

class JWebSocketClient(serverUri: URI?) : WebSocketClient(serverUri, Draft_6455()) {
    /**
     * Set only by timeCount from onOpen, so a client that never opened has none; onClose checks
     * for this before disposing.
     */
    lateinit var subscribe: Disposable
    private val main = Handler(Looper.getMainLooper())

    init {
        if (mWakelock == null) {
            val powerManager = App.context?.let {
                ContextCompat.getSystemService(
                    it,
                    PowerManager::class.java
                )
            }
            mWakelock =
                powerManager?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lock")
        }
        // Acquired with no timeout, so it stays held until the current client's onClose or onError
        // releases it.
        mWakelock?.acquire()
    }

    override fun onOpen(handshakedata: ServerHandshake) {
        timeCount()
    }

    override fun onMessage(message: String) {
        Log.i("JWebSocketClient", "onMessage():$message")
        try {
            // Invalid JSON or a frame without "event" throws, and the empty catch drops it; an
            // unknown event matches no branch. For {"event":"message_num",...} the whole raw
            // string, not one field, goes to messageCountLiveData.
            JSONObject(message).getString("event").also {
                when (it) {
                    "message" -> {//接收消息
                        // This callback runs on the socket thread. Each frame is set on the main
                        // thread on its own: postValue would keep only the latest until it runs.
                        main.post { WaveViewModelManager.messageReceiveLiveData.value = message }
                    }
                    "message_response" -> {//发送消息响应
                        main.post { WaveViewModelManager.messageSendResponse.value = message }
                    }
                    //消息列表
                    "message_list" -> {
                        main.post { WaveViewModelManager.messageListLiveData.value = message }
                    }
                    "message_num" -> {//未读提醒数
                        main.post { WaveViewModelManager.messageCountLiveData.value = message }
                    }
                }
            }
        } catch (e: Exception) {
            
        }
    }

    override fun onClose(code: Int, reason: String, remote: Boolean) {
        // Its heartbeat ends with it: the next client starts its own once open.
        if (::subscribe.isInitialized) subscribe.dispose()
        // Only the current client reconnects: one failure brings onError and then onClose.
        if (App.client != this) return
        // Cleared before the replacement is built, so any later callback of this client finds it
        // is no longer current.
        App.client = null
        if (mWakelock != null) {
            if (mWakelock!!.isHeld) {
                mWakelock?.release()
            }
        }
        mWakelock = null
        try {
            App.client = JWebSocketClient(URI.create(WavesConstant.WSBASEURL))
            // Blocks this callback's thread until the new client's handshake completes or fails.
            App.client?.connectBlocking()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        Log.i("JWebSocketClient", "onClose()")
    }

    override fun onError(ex: java.lang.Exception) {
        if (App.client != this) return
        App.client?.close()
        App.client = null
        if (mWakelock != null) {
            if (mWakelock!!.isHeld) {
                mWakelock?.release()
            }
        }
        mWakelock = null
        try {
            // An unreachable server fails at once: the next try waits a while (holding no lock)
            // and does not wait for its handshake, so this callback ends and tries don't pile up.
            Thread.sleep(3000)
            // Another client may have been set during the wait; if so, this one does not start a
            // second.
            if (App.client != null) return
            App.client = JWebSocketClient(URI.create(WavesConstant.WSBASEURL))
            App.client?.connect()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        Log.i("JWebSocketClient", "onError()" + ex.stackTrace)
    }


    //每20s发送一条心跳包，防止连接断开
    private fun timeCount() {
        // The first ping goes out 20 s after open. It is sent through App.client, so it reaches
        // whichever client is current. The payload is a JSON array such as ["ping",{...}] that
        // holds the stored user id, and the catch keeps one failed send from ending the interval.
        subscribe = Observable.interval(20, TimeUnit.SECONDS)
            .observeOn(Schedulers.io())
            .subscribe {
                try {
                    val userId = SPUtils.getInstance().getString(WavesConstant.USERID).toString()
                    App.client?.send(
                        Gson().toJson(
                            arrayOf(
                                "ping",
                                WsUserBean(userId)
                            )
                        )
                    )
                } catch (e: Exception) {
                    
                }
            }
    }

}
