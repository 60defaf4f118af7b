package com.lannotor.waves.mine

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lannotor.waves.TestServer
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.utils.SPUtils
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

/** Helpers of the mine area's tests: users, posts, rows to click, what the app starts. */
private val seq = AtomicInteger((System.nanoTime() % 900_000).toInt())

fun waitFor(cond: () -> Boolean) = TestServer.idleUntil(10_000, cond)

/** Lets answers that change nothing on screen arrive. */
fun settle(ms: Long = 1200) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
}

/** A fresh user on the stand-in: registers it, and logs it in as the app does when [login]; gives id, token and nickname. */
class User(val id: Int, val token: String, val nickname: String)

fun newUser(login: Boolean = true): User {
    TestServer.ensure()
    val phone = "137" + (10_000_000 + seq.incrementAndGet() * 7 % 89_999_999)
    val nick = "m$phone"
    TestServer.register(phone, "abc12345", nick)
    val data = TestServer.call("api/user/login", "mobile" to phone, "password" to "abc12345").getAsJsonObject("userinfo")
    if (login) TestServer.login(phone, "abc12345")
    return User(data.get("id").asInt, data.get("token").asString, nick)
}

fun myToken(): String = SPUtils.getInstance().getString(WavesConstant.TOKEN)

/** Creates a post (with the comma-separated [covers]) as the user of [token]; gives its id. */
fun createPost(name: String, covers: String = "", token: String = myToken()): Int {
    val body = JsonObject().apply { addProperty("name", name); addProperty("covers", covers); add("content", JsonParser().parse("[]")) }
    val c = URL(System.getProperty("waves.server") + "api/forum/create").openConnection() as HttpURLConnection
    c.requestMethod = "POST"; c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json"); c.setRequestProperty("token", token)
    c.outputStream.use { it.write(body.toString().toByteArray()) }
    val answer = JsonParser().parse(c.inputStream.reader().readText()).asJsonObject
    assertEquals(answer.toString(), 0, answer.get("code").asInt)
    return answer.getAsJsonObject("data").get("id").asInt
}

/** The stand-in's list at [path] as the user of [token], e.g. to see what the app changed there. */
fun listOn(path: String, vararg fields: Pair<String, String>, token: String = myToken()) = TestServer.call(path, *fields, token = token)

fun <A : Activity> open(cls: Class<A>, intent: Intent = Intent()): A =
    Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

/** Picks [itemId] in the popup menu the app showed last. */
fun pickMenu(itemId: Int) {
    val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
    shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(itemId))
}

/** The text of the app's last toast (ToastUtils shows an AlarmDailog). */
fun toast(): String = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.findViewById<android.widget.TextView>(com.lannotor.waves.R.id.tv_alarm_text)?.text?.toString() ?: ""

/** The next activity the app started. */
fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

fun nothingStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity == null
