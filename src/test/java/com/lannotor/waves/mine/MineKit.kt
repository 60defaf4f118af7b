package com.lannotor.waves.mine

import android.app.Activity
import android.content.Intent
import android.widget.PopupMenu
import com.lannotor.waves.TestServer
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.utils.SPUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.util.concurrent.atomic.AtomicInteger

/** Helpers of the mine area's tests: users, posts, rows to click, what the app starts. */
private val seq = AtomicInteger((System.nanoTime() % 900_000).toInt())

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

/** The stand-in's list at [path] as the user of [token], e.g. to see what the app changed there. */
fun listOn(path: String, vararg fields: Pair<String, String>, token: String = myToken()) = TestServer.call(path, *fields, token = token)

fun <A : Activity> open(cls: Class<A>, intent: Intent = Intent()): A =
    Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

/** Picks [itemId] in the popup menu the app showed last. */
fun pickMenu(itemId: Int) {
    val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
    shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(itemId))
}

fun nothingStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity == null
