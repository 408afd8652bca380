/*
 * Opens the URL passed by startUrl in a WebView and keeps link navigation inside it. The back key
 * steps through the WebView's history before it leaves the screen.
 */
package com.galrilia.dzxc.ui.activity

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galrilia.dzxc.R
import com.cyvetra.baselibrary.base.UiActivity

/**
 * Shows one page (agreement, privacy policy, about) in a WebView; links open in the same view.
 */
class WebViewActivity : UiActivity() {

    companion object {
        private const val URL = "url"

        fun startUrl(context: Context, url: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(URL, url))
        }
    }

    /**
     * Looked up on first use, which comes after initLayout has set the layout.
     */
    private val webView: WebView by lazy { findViewById<WebView>(R.id.web_view)!! }

    override fun getLayoutId(): Int = R.layout.activity_web_view

    override fun initData() {
        // A plain WebViewClient makes clicked links load in this view instead of being handed to
        // another app.
        webView.webViewClient = WebViewClient()
        // Without a url extra, initData returns here and the page stays blank.
        webView.loadUrl(intent.getStringExtra(URL) ?: return)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
