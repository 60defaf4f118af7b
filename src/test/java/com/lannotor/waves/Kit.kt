package com.lannotor.waves

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Helpers of every area's tests: waiting for answers, what the app shows and starts, posts on the stand-in. */

/** Runs the main looper, letting its clock and the network move, until [cond] holds (network answers arrive on other threads). */
fun waitFor(timeoutMs: Long = 15_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (runCatching(cond).getOrDefault(false)) return
        if (System.currentTimeMillis() > end) fail("not reached within $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Lets answers that change nothing on screen arrive. */
fun settle(ms: Long = 1500) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
}

/** The text of the app's last toast (ToastUtils shows an AlarmDailog). */
fun toast(): String = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_alarm_text)?.text?.toString() ?: ""

/** The next screen the app started; when [screen] is given, it must be that one. */
fun started(screen: Class<*>? = null): Intent {
    val i = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    if (screen != null) assertEquals(screen.name, i?.component?.className)
    return i
}

fun startedClass(): String? = started().component?.className

fun View.click(id: Int) = findViewById<View>(id).performClick()

/**
 * Creates a post on the stand-in as the user of [token] (the logged-in one by default), with a JSON body as the app's
 * editor sends it (an empty body unless [fields] give `content`); gives its id.
 */
fun createPost(name: String, vararg fields: Pair<String, Any>, token: String = SPUtils.getInstance().getString(WavesConstant.TOKEN)): Int {
    val body = JsonObject().apply {
        addProperty("name", name); add("content", JsonArray())
        fields.forEach { (k, v) -> if (v is JsonElement) add(k, v) else addProperty(k, v.toString()) }
    }
    return TestServer.call("api/forum/create", token = token, json = body).get("id").asInt
}

/** A small picture file on disk (a 1×1 PNG), as the gallery returns. */
fun picture(): File = File.createTempFile("pic", ".png").apply {
    writeBytes(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
}

/** The network fails: the stand-in stops, and the next TestServer.ensure() starts a new one (with its reference data only). */
fun networkDown() {
    TestServer.server.close()
    System.getProperties().remove("waves.stub")
}
