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
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/** Small helpers shared by the login area's tests: screens, clicks, the app's toast and popups. */
private val seq = AtomicInteger((System.nanoTime() % 900_000).toInt())

fun freshPhone(): String = "137" + (10_000_000 + seq.incrementAndGet() * 7 % 89_999_999).toString()

/** A new user on the server stand-in (password abc12345, nickname [tag] + phone); gives the phone. */
fun registered(tag: String): String = freshPhone().also { TestServer.register(it, "abc12345", tag + it) }

/** A new user, logged in as the app stores it; gives the phone. */
fun loggedIn(tag: String): String = registered(tag).also { TestServer.login(it, "abc12345") }

fun View.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
fun View.click(id: Int) = findViewById<View>(id).performClick()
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

/** The text of the app's last toast (ToastUtils shows an AlarmDailog). */
fun toast(): String = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_alarm_text)?.text?.toString() ?: ""

fun waitFor(cond: () -> Boolean) = TestServer.idleUntil(10_000) { cond() }

/** Lets answers that change nothing on screen arrive. */
fun settle(ms: Long = 1500) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20) }
}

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
    waitFor(loaded)
    screen.click(R.id.tv_select_location)
    val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
    pop.type(R.id.et_search, name)
    laidOut(pop.findViewById(R.id.rc_code)).getChildAt(0).performClick()
}

/** Lays a list out off screen, so that its rows exist to be clicked. */
fun laidOut(rc: RecyclerView): RecyclerView {
    rc.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
    rc.layout(0, 0, 900, 1600)
    return rc
}

/** Picks item [index] of the list dialog the app shows last (PopUtils.selectChartToMe). */
fun pickInDialog(index: Int) {
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    dialog.listView.performItemClick(null, index, index.toLong())
}

/** What the gallery hands back: a small picture file as the result's data uri. */
fun pictureResult(): Intent {
    val f = File.createTempFile("pic", ".png")
    f.writeBytes(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0))
    return Intent().setData(Uri.fromFile(f))
}
