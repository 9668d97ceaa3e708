/*
 * Opens the web page whose address WebUrl builds from the stored user's VIP level, and reuses the
 * base web screen's layout and settings.
 */
package com.zensara.ytbl.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.hjq.bar.TitleBar
import com.zensara.ytbl.R
import com.zensara.ytbl.http.WebUrl
import com.zensara.ytbl.manager.UserInfoManager

/**
 * The members' work page, for the stored user and VIP level.
 */
class WorkActivity : CloudWebActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, WorkActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // start passes no title extra, so the title is set here, after the base screen's setup.
        findViewById<TitleBar>(R.id.titleBar).setTitle("工作台")
    }

    override fun initWebView() {
        // Replaces the base screen's load of the url extra with the work address.
        initWebSetting()
        findViewById<WebView>(R.id.webView)
            .loadUrl(WebUrl.INSTANCE.getWork(UserInfoManager.INSTANCE.vipLevel.toString()))
    }
}
