package com.lannotor.waves.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lannotor.waves.TestServer
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.ui.MainActivity
import com.lannotor.waves.ui.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** Helpers of the home area's tests: users and posts on the stand-in, the main screen, rows and popups. */
private val seq = AtomicInteger((System.nanoTime() % 900_000).toInt())

/** Registers a fresh user on the stand-in (a student of [school] when it is > 0); gives its mobile and token. */
fun serverUser(school: Int = 0): Pair<String, String> {
    TestServer.ensure()
    val mobile = "135" + (10_000_000 + seq.incrementAndGet() * 11 % 89_999_999)
    TestServer.register(mobile, "pw123456", "h" + mobile.takeLast(7))
    val token = TestServer.call("api/user/login", "mobile" to mobile, "password" to "pw123456").getAsJsonObject("userinfo").get("token").asString
    if (school > 0) TestServer.call("api/school/confirm", "school_id" to "$school", "name" to "张三", "no" to "2024001", "major" to "计算机", token = token)
    return mobile to token
}

/** A fresh user logged in in the app, as the login screens store it; gives its token. */
fun appUser(school: Int = 0): String = serverUser(school).let { (mobile, token) -> TestServer.login(mobile, "pw123456"); token }

/** Publishes a forum post through the stand-in's API (a JSON body, as the app's editor sends it). */
fun createPost(token: String, name: String, cover: String = "") {
    val c = URL(System.getProperty("waves.server", "http://127.0.0.1:18080/") + "api/forum/create").openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json")
    c.setRequestProperty("token", token)
    val body = mapOf("type" to 1, "name" to name, "covers" to cover, "category_id_1" to 1, "category_id_2" to 11, "country_id" to 1, "city_id" to 101)
    c.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
    assertEquals(0, Gson().fromJson(c.inputStream.reader(), Map::class.java)["code"].toString().toDouble().toInt())
}

/** The app as it starts: the main activity (Home shown), with the one-shot jumps of earlier tests forgotten. */
fun openMain(): MainActivity {
    TestServer.ensure()
    WaveViewModelManager.homeSearchJump = MutableLiveData()
    WaveViewModelManager.secondCategory = MutableLiveData()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

inline fun <reified F : Fragment> Activity.frag(): F =
    (this as MainActivity).supportFragmentManager.fragments.filterIsInstance<F>().single()

val MainActivity.home: HomeFragment get() = frag()

/** Runs the main looper, letting its clock and the network move, until [cond] holds. */
fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (runCatching(cond).getOrDefault(false)) return
        if (System.currentTimeMillis() > end) fail("not reached within $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Lets answers that change nothing visible arrive. */
fun settle(ms: Long = 1500) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
}

/** The row at adapter [position], once the list is laid out on a tall screen. */
fun RecyclerView.row(position: Int): View {
    if (layoutManager?.canScrollHorizontally() == true) scrollToPosition(position)
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun View.click(id: Int) = findViewById<View>(id)!!.performClick()

/** A finger's tap on the middle of [v]: it reaches whichever view lies there, as on a phone. */
fun tap(v: View) {
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, v.width / 2f, v.height / 2f, 0)) }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The content of the popup window shown last. */
fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView

/** The screen [a] started last (its class must be [screen]). */
fun started(a: Activity, screen: Class<*>): Intent {
    val i = shadowOf(a).nextStartedActivity
    assertEquals(screen.name, i?.component?.className)
    return i
}
