package com.lannotor.waves.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.ui.login.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger
import com.lannotor.waves.waitFor
import com.lannotor.waves.picture
import com.lannotor.waves.click
import com.lannotor.waves.laidOut

/** Small helpers shared by the login area's tests: screens, clicks, the app's toast and popups. */
private val seq = AtomicInteger((System.nanoTime() % 900_000).toInt())

fun freshPhone(): String = "137" + (10_000_000 + seq.incrementAndGet() * 7 % 89_999_999).toString()

/** A new user on the server stand-in (password abc12345, nickname [tag] + phone); gives the phone. */
fun registered(tag: String): String = freshPhone().also { TestServer.register(it, "abc12345", tag + it) }

/** A new user, logged in as the app stores it; gives the phone. */
fun loggedIn(tag: String): String = registered(tag).also { TestServer.login(it, "abc12345") }

fun View.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
/** Types [phone], asks for an SMS code with [button] and types the code the server sent into [codeField]. */
fun View.askCode(phone: String, phoneField: Int, button: Int, codeField: Int) {
    type(phoneField, phone)
    click(button)
    waitFor { TestServer.server.lastSmsCode(phone) != null }
    type(codeField, TestServer.server.lastSmsCode(phone)!!)
}
fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
fun Activity.click(id: Int) = findViewById<View>(id).performClick()
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun openLogin(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

val LoginActivity.nav: NavHostFragment
    get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_login) as NavHostFragment

/** The screen the login flow shows now, once it is the given destination. */
fun LoginActivity.screen(destination: Int): Fragment {
    waitFor { nav.navController.currentDestination?.id == destination && nav.childFragmentManager.primaryNavigationFragment?.view != null }
    return nav.childFragmentManager.primaryNavigationFragment!!
}

/** Once the zone codes are [loaded], picks the first whose name contains [name] in the zone-code popup, searching it. */
fun pickZone(screen: View, name: String, loaded: () -> Boolean) {
    waitFor(cond = loaded)
    screen.click(R.id.tv_select_location)
    val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
    pop.type(R.id.et_search, name)
    laidOut(pop.findViewById<RecyclerView>(R.id.rc_code)).getChildAt(0).performClick()
}

/** Picks item [index] of the list dialog the app shows last (PopUtils.selectChartToMe). */
fun pickInDialog(index: Int) {
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    dialog.listView.performItemClick(null, index, index.toLong())
}

/** What the gallery hands back: a small picture file as the result's data uri. */
fun pictureResult(): Intent = Intent().setData(Uri.fromFile(picture()))
