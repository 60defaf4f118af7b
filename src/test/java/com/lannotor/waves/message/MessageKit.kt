package com.lannotor.waves.message

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.entity.Userinfo
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.RetrofitClient
import com.lannotor.waves.ui.MainActivity
import com.lannotor.waves.ui.message.ChartActivity_
import com.lannotor.waves.ui.message.MessageFragment
import okhttp3.OkHttpClient
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import com.lannotor.waves.waitFor

/** Helpers of the message area's tests: users on the stand-in, the second user's own socket, screens and rows. */
private val seq = AtomicInteger((System.nanoTime() % 1_000_000).toInt())

/** A user of the stand-in: registered with a fresh phone number and logged in (its id and token). */
class User(val nickname: String) {
    val mobile = "136" + (10_000_000 + seq.incrementAndGet() * 13 % 89_999_999)
    val info: JsonObject
    val id: Int get() = info.get("id").asInt
    val token: String get() = info.get("token").asString

    init {
        TestServer.ensure()
        TestServer.register(mobile, "pw123456", nickname)
        info = TestServer.call("api/user/login", "mobile" to mobile, "password" to "pw123456").getAsJsonObject("userinfo")
    }

    /** Logs the app in as this user the way its login screens do: UserInfoManager.saveUser, which opens App.client. */
    fun inApp(): User {
        closeAppSocket()
        UserInfoManager.saveUser(Gson().fromJson(info, Userinfo::class.java))
        waitFor { App.client?.isOpen == true }
        return this
    }

    /** The user on his own socket, outside the app: the other side of a chat. */
    fun peer(): Peer = Peer(this).apply { connectBlocking() }

    /** A form call to the stand-in as this user. */
    fun call(path: String, vararg f: Pair<String, String>) = TestServer.call(path, *f, token = token)
}

/** Before each test: no socket and no socket answers kept (in objects) from an earlier test. */
fun freshSocketState() {
    closeAppSocket()
    WaveViewModelManager.messageListLiveData = MutableLiveData()
    WaveViewModelManager.messageCountLiveData = MutableLiveData()
    WaveViewModelManager.messageReceiveLiveData = MutableLiveData()
    WaveViewModelManager.messageSendResponse = MutableLiveData()
}

/** Closes the app's socket so it stays closed (the socket reconnects only while it is App.client). */
fun closeAppSocket() {
    val c = App.client ?: return
    App.client = null
    c.closeBlocking()
}

/** The second user's socket, speaking the app's protocol: `[event, payload]` out, `{event, data}` in. */
class Peer(val user: User) : WebSocketClient(URI(System.getProperty("waves.ws", "ws://127.0.0.1:18081") + "?token=" + user.token)) {
    val frames = LinkedBlockingQueue<JsonObject>()
    override fun onOpen(h: ServerHandshake) {}
    override fun onMessage(m: String) { frames.add(JsonParser().parse(m).asJsonObject) }
    override fun onClose(code: Int, reason: String?, remote: Boolean) {}
    override fun onError(e: Exception) {}

    /** Sends a message to [to] as the app does, and waits for the server's confirmation (unless not [confirmed]). */
    fun say(to: User, content: String, type: Int = 1, confirmed: Boolean = true): String {
        send(Gson().toJson(arrayOf("message_send", mapOf("content" to content, "type" to type, "second" to "0", "fileSize" to "",
            "to_user_id" to "${to.id}", "nickname" to user.nickname, "avatar" to "", "tmp_id" to 1L, "user_id" to "${user.id}"))))
        return if (confirmed) next("message_response").getAsJsonObject("data").get("id").asString else ""
    }

    /** The next frame of [event] this user receives (the app's main looper runs meanwhile). */
    fun next(event: String): JsonObject {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val f = frames.poll(20, TimeUnit.MILLISECONDS) ?: continue
            if (f.get("event").asString == event) return f
        }
        fail("no $event frame")
        throw AssertionError()
    }
}

/** The main screen on its Message tab, shown; gives the tab's view (other tabs use the same ids). */
fun openMessageTab(): View {
    val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    a.findViewById<BottomNavigationView>(R.id.nav_main).selectedItemId = R.id.nav_message
    a.layOut()
    return a.supportFragmentManager.fragments.first { it is MessageFragment }.requireView()
}

val View.activity: Activity get() = context as Activity

/**
 * The chat screen with [peer], started as its callers start it, once its history has come (the history's first page
 * replaces the rows, so a message sent before it comes is not shown).
 */
fun openChat(peer: User): ChartActivity_ = Robolectric.buildActivity(ChartActivity_::class.java,
    Intent().putExtra("nick_name", peer.nickname).putExtra("to_user_id", "${peer.id}")).setup().get().also {
    val http = RetrofitClient::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }.get(null) as OkHttpClient
    waitFor { http.dispatcher.runningCallsCount() == 0 }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Lets frames pass and lays the screen out, so that pages (a pager scrolls over frames) and list rows exist. */
fun Activity.layOut() = window.decorView.run {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
}

/** Row [i] of the list [id], once it shows. */
fun View.row(id: Int, i: Int): View {
    var v: View? = null
    waitFor {
        activity.layOut()
        v = findViewById<RecyclerView>(id)?.findViewHolderForAdapterPosition(i)?.itemView
        v != null
    }
    return v!!
}

fun Activity.row(id: Int, i: Int) = findViewById<View>(android.R.id.content).row(id, i)

/** The number of rows of the list [id] (0 while it does not show). */
fun View.rows(id: Int): Int = activity.layOut().let { findViewById<RecyclerView>(id)?.adapter?.itemCount ?: 0 }

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
