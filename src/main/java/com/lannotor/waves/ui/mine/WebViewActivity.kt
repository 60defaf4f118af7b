/*
 * Shows a web page in a WebView built in code and placed in the fl container. The title bar shows
 * the intent's "title" extra first and then each title the page reports. onDestroy takes the view
 * out of fl and destroys it.
 */
package com.lannotor.waves.ui.mine

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity(){
    lateinit var webview: WebView

    override fun setContentView(): Int = R.layout.activity_web_view

    override fun init() {
        var url = intent.getStringExtra("url")
        var title = intent.getStringExtra("title")
        if (title != null) {
            t_title.text = title
        }
        webview = WebView(this)
        fl.removeAllViews()
        webview.overScrollMode = View.OVER_SCROLL_NEVER

        webview.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                t_title.text = title
            }
        }
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true

        // A plain WebViewClient keeps link clicks inside this WebView rather than passing them to
        // another app.
        webview.webViewClient = WebViewClient()
        url?.let {
            var u = it
            if(!u.startsWith("http")){
                u = "http://$u"
            }
            webview.loadUrl(u)
        }

        fl.addView(webview)

    }

    override fun onDestroy() {
        super.onDestroy()
        // The view leaves fl before destroy() so it is no longer in the layout when freed.
        fl.removeAllViews()
        webview.destroy()

    }

    override fun setListener() {
        super.setListener()
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }
}
