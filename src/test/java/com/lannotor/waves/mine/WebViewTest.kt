package com.lannotor.waves.mine

import android.content.Intent
import android.widget.TextView
import org.robolectric.RobolectricTestRunner
import com.lannotor.waves.R
import com.lannotor.waves.ui.mine.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    @Test
    fun webPageShowsTitleAndLoadsTheUrlWithScheme() {
        // No TestServer setup is made here; this screen works only from its intent extras.
        val a = open(WebViewActivity::class.java, Intent().putExtra("url", "www.smallwaves.example/run").putExtra("title", "校园跑"))
        assertEquals("校园跑", a.findViewById<TextView>(R.id.t_title).text.toString())
        assertEquals("http://www.smallwaves.example/run", shadowOf(a.webview).lastLoadedUrl)
    }
}
