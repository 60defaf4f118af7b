package com.lannotor.waves.net

import android.os.Looper
import androidx.lifecycle.LiveData
import com.lannotor.waves.utils.SPUtils
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.Collections

/** The app's Retrofit (NetApi) against a tiny local HTTP server, reached through the @Url method. */
@RunWith(RobolectricTestRunner::class)
class NetApiTest {
    private lateinit var server: HttpServer
    private val tokens = Collections.synchronizedList(ArrayList<String?>())

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            tokens.add(ex.requestHeaders.getFirst("token"))
            val ok = ex.requestURI.path == "/ok"
            val body = (if (ok) """{"code":0,"msg":"ok","data":"saved"}""" else "oops").toByteArray()
            ex.sendResponseHeaders(if (ok) 200 else 500, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun <T> observe(live: LiveData<T>): MutableList<T> {
        val got = Collections.synchronizedList(ArrayList<T>())
        live.observeForever { got.add(it) }
        return got
    }

    private fun idleUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun requestRunsOnceWhenObservedPostsResponseAndCarriesStoredToken() {
        SPUtils.getInstance().put(WavesConstant.TOKEN, "tok-1")
        val live = NetApi.api().setPrivateInfo(url("/ok"), "1")
        Thread.sleep(200)
        assertTrue("no request before it is observed", tokens.isEmpty())

        val got = observe(live)
        idleUntil { got.isNotEmpty() }
        assertEquals(0, got[0].code)
        assertEquals("saved", got[0].data)
        assertEquals(listOf("tok-1"), tokens)

        // a later observer gets the value, no second request
        val again = observe(live)
        idleUntil { again.isNotEmpty() }
        Thread.sleep(200)
        assertEquals(1, tokens.size)

        // the token read is the one stored now
        SPUtils.getInstance().put(WavesConstant.TOKEN, "tok-2")
        val next = observe(NetApi.api().setPrivateInfo(url("/ok"), "1"))
        idleUntil { next.isNotEmpty() }
        assertEquals("tok-2", tokens[1])
    }

    @Test
    fun failedRequestPostsNonNullResponseWithNonZeroCodeAndMessage() {
        val httpError = observe(NetApi.api().setPrivateInfo(url("/fail"), "1"))
        idleUntil { httpError.isNotEmpty() }
        assertNotEquals(0, httpError[0]!!.code)
        assertTrue(httpError[0].msg.isNotEmpty())

        val closedPort = ServerSocket(0).use { it.localPort }
        val unreachable = observe(NetApi.api().setPrivateInfo("http://127.0.0.1:$closedPort/ok", "1"))
        idleUntil { unreachable.isNotEmpty() }
        assertNotEquals(0, unreachable[0]!!.code)
        assertTrue(unreachable[0].msg.isNotEmpty())
    }
}
