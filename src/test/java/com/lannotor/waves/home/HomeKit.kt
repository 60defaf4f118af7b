package com.lannotor.waves.home

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.lannotor.waves.TestServer
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.ui.MainActivity
import com.lannotor.waves.ui.home.HomeFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

/** A finger's tap on the middle of [v]: it reaches whichever view lies there, as on a phone. */
fun tap(v: View) {
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, v.width / 2f, v.height / 2f, 0)) }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The content of the popup window shown last. */
fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
