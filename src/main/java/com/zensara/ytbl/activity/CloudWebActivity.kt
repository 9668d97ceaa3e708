package com.zensara.ytbl.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.hjq.bar.TitleBar
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity

/**
 * Shows the web page of the "url" extra under the "title" extra. Subclasses change what is loaded
 * by overriding initWebView, which onCreate calls once the layout is set.
 */
open class CloudWebActivity : BaseActivity() {

    companion object {
        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, CloudWebActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_web)
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        intent.getStringExtra("title")?.let { titleBar.setTitle(it) }
        titleBar.leftView.setOnClickListener {
            finish()
        }
        initWebView()
    }

    open fun initWebView() {
        initWebSetting()
        intent.getStringExtra("url")?.let { findViewById<WebView>(R.id.webView).loadUrl(it) }
    }

    fun initWebSetting() {
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside this WebView rather than in a browser.
        webView.webViewClient = WebViewClient()
    }
}
