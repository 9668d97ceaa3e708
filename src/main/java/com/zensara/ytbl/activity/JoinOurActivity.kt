/*
 * Shows a web page in the inherited web screen, with a native bottom button and a floating service
 * icon laid over it. initWebView first fetches the user's info by POST and only then loads a
 * WebUrl address built from the invite code, so the WebView stays empty until that request
 * returns. onCreate sets the title bar and, after a 300 ms delay, shrinks the WebView and adds
 * both views to fl_container. The button's label and target depend on the user's VIP status, and
 * onDestroy tears the WebView down.
 */
package com.zensara.ytbl.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.hjq.bar.TitleBar
import com.zensara.ytbl.R
import com.zensara.ytbl.bean.UserBean
import com.zensara.ytbl.http.WebUrl
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.manager.UserInfoManager
import com.zensara.ytbl.util.dp2px
import com.zensara.ytbl.util.i
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.StatUtil

class JoinOurActivity : CloudWebActivity() {
    companion object {
        /**
         * Intended values for the pageFrom argument of start; nothing in this class reads pageFrom
         * back.
         */
        const val PAGE_FROM_INDEX = "index"

        const val PAGE_FROM_TRIBAL = "tab"

        fun start(
            context: Context,
            title: String,
            url: String,
            pageFrom: String
        ) {
            // Stores title, url and pageFrom as string extras under exactly these keys, so any
            // reader must use the same keys.
            val intent = Intent()
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            intent.putExtra("pageFrom", pageFrom)
            intent.setClass(context, JoinOurActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initWebView() {
        initWebSetting()

        // The request body is an empty map; loading waits for the response because the page
        // address needs the invite code.
        httpPost(
            "/business-user/v1/tribe/user/queryUserInfo",
            HashMap<String, Any>(),
            UserBean::class.java,
            null, {
                // Both the response and its data may be null, so getNoviceChoice can receive a
                // null invite code.
                findViewById<WebView>(R.id.webView).loadUrl(WebUrl.INSTANCE.getNoviceChoice(it?.data?.inviteCode))
            }, {
                // On this path only a toast is shown and no page is loaded.
                toast(this@JoinOurActivity, it.message)
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatUtil.INSTANCE.onEvent("iproject1_page")
        findViewById<TitleBar>(R.id.titleBar).setTitle("新手特选")
        findViewById<TitleBar>(R.id.titleBar).leftView.setOnClickListener {
            StatUtil.INSTANCE.onEvent("iproject1_turn_button")
            finish()
        }

        // Add the bottom button and the floating service icon once the layout is ready
        Handler().postDelayed({
            // Worked numbers: the button is 40 dp tall with 5 dp above and below it, which is 50
            // dp in all. That exactly fills the 50 dp strip freed here below the WebView.
            var bottomMargin = dp2px(this@JoinOurActivity, 50)
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutParams.bottomMargin = bottomMargin

            findViewById<WebView>(R.id.webView).layoutParams = layoutParams

            val txtBtn = TextView(this@JoinOurActivity)
            val buttonLP = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp2px(this@JoinOurActivity, 40)
            )
            buttonLP.gravity = Gravity.BOTTOM
            buttonLP.topMargin = dp2px(this@JoinOurActivity, 5)
            buttonLP.bottomMargin = dp2px(this@JoinOurActivity, 5)
            buttonLP.leftMargin = dp2px(this@JoinOurActivity, 16)
            buttonLP.rightMargin = dp2px(this@JoinOurActivity, 16)
            txtBtn.layoutParams = buttonLP
            txtBtn.gravity = Gravity.CENTER
            // The label is chosen once, when the views are built; the click handler checks VIP
            // status again, so its target follows any later change.
            if (UserInfoManager.INSTANCE.isVipUser()) {
                txtBtn.text = "立即传播"
            } else {
                txtBtn.text = "下一步"
            }
            txtBtn.setTextColor(Color.parseColor("#ffffff"))
            txtBtn.setTextSize(16f)
            txtBtn.setBackgroundResource(R.drawable.cloud_shape_btn_blue)
            findViewById<FrameLayout>(R.id.fl_container).addView(txtBtn)


            val imageView = ImageView(this@JoinOurActivity)
            val imageViewLP = FrameLayout.LayoutParams(
                dp2px(this@JoinOurActivity, 98),
                dp2px(this@JoinOurActivity, 32)
            )
            "w:${dp2px(this@JoinOurActivity, 98)}".i()
            "h:${dp2px(this@JoinOurActivity, 32)}".i()
            // The icon sits at the bottom right, 100 dp up, which clears the 50 dp button strip by
            // another 50 dp.
            imageViewLP.gravity = Gravity.BOTTOM or Gravity.RIGHT
            imageViewLP.bottomMargin = dp2px(this@JoinOurActivity, 100)
            imageView.layoutParams = imageViewLP
            imageView.setImageResource(R.mipmap.cloud_img_service_float)
            findViewById<FrameLayout>(R.id.fl_container).addView(imageView)


            txtBtn.setOnClickListener {
                StatUtil.INSTANCE.onEvent("iproject1_join_button")
                // VIP users go to WorkActivity, and everyone else goes to JoinVipActivity2.
                if (UserInfoManager.INSTANCE.isVipUser()) {
                    WorkActivity.start(this@JoinOurActivity)
                } else {
                    startActivity(Intent(this@JoinOurActivity, JoinVipActivity2::class.java))
                }

            }

            imageView.setOnClickListener {
                startActivity(Intent(this@JoinOurActivity, CustomerServiceActivity::class.java))
            }
        }, 300)
    }


    override fun onDestroy() {
        super.onDestroy()
        // The cleanup calls run in this order because destroy must come last; the WebView must not
        // be used after it.
        if (findViewById<WebView>(R.id.webView) != null) {
            findViewById<WebView>(R.id.webView)
                .stopLoading()
            findViewById<WebView>(R.id.webView)
                .clearCache(true)
            findViewById<WebView>(R.id.webView)
                .settings.javaScriptEnabled = false
            findViewById<WebView>(R.id.webView)
                .clearHistory()
            findViewById<WebView>(R.id.webView)
                .removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        }
    }
}
