package com.lannotor.waves

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lannotor.waves.stubserver.StubServer
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import java.net.BindException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder

/** Test support: the server stand-in on the ports of waves.server / waves.ws, and a logged-in test user. */
object TestServer {
    private val http = URI(System.getProperty("waves.server", "http://127.0.0.1:18080/"))
    private val ws = URI(System.getProperty("waves.ws", "ws://127.0.0.1:18081"))
    lateinit var server: StubServer

    /**
     * Starts the stand-in unless this sandbox's own is the one running. One started by the classes of
     * another Robolectric sandbox (a test with its own shadows) is stopped first; while another process holds the ports (someone else's test run), it waits for them.
     */
    @Synchronized
    fun ensure() {
        if (::server.isInitialized && System.getProperties()["waves.stub"] === server) return
        (System.getProperties()["waves.stub"] as? AutoCloseable)?.close()
        val end = System.currentTimeMillis() + 15 * 60_000
        while (true) {
            try {
                server = StubServer(http.port, ws.port).start()
                break
            } catch (e: BindException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(500)
            }
        }
        System.getProperties()["waves.stub"] = server
    }

    /** Registers a user on the stand-in; gives its user id. */
    fun register(mobile: String, password: String, nickname: String): Int =
        call("api/user/register", "mobile" to mobile, "password" to password, "nickname" to nickname).getAsJsonObject("userinfo").get("id").asInt

    /** Logs the user in and stores it as the app does (SPUtils' prefs "waves", WavesConstant's keys); gives its user id. */
    fun login(mobile: String, password: String): Int {
        val u = call("api/user/login", "mobile" to mobile, "password" to password).getAsJsonObject("userinfo")
        val sp = RuntimeEnvironment.getApplication().getSharedPreferences("waves", Context.MODE_PRIVATE).edit()
        mapOf("token" to "token", "userid" to "id", "schoolid" to "school_id", "avatar" to "avatar", "nickname" to "nickname", "userphone" to "mobile")
            .forEach { (key, field) -> sp.putString(key, u.get(field).asString) }
        sp.commit()
        return u.get("id").asInt
    }

    /** Posts a form (or the [json] body) to the stand-in (as the user of [token], if given) and gives the answer's data; fails on a non-zero code. */
    fun call(path: String, vararg fields: Pair<String, String>, token: String = "", json: JsonObject? = null): JsonObject {
        ensure()
        val c = http.resolve(path).toURL().openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", if (json != null) "application/json" else "application/x-www-form-urlencoded")
        c.setRequestProperty("token", token)
        val body = json?.toString() ?: fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
        c.outputStream.use { o -> o.write(body.toByteArray()) }
        val answer = JsonParser().parse(c.inputStream.reader().readText()).asJsonObject
        if (answer.get("code").asInt != 0) fail("$path: ${answer.get("msg")}")
        return answer.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    }
}
