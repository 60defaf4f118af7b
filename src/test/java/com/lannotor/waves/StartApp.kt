package com.lannotor.waves

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannotor.waves.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command (`mvn -q test -Dtest=StartApp`, not part of `mvn test`): starts the server
 * stand-in with its reference data, launches the launcher activity under Robolectric against it and prints
 * what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        TestServer.ensure()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        println("Waves is showing ${activity.javaClass.simpleName}:")
        texts(activity.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
