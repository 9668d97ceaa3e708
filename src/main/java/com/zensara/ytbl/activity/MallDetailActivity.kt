/*
 * Shows one mall goods item and lets the user order it. A caller passes the goods id as the "id"
 * extra. onCreate sets up the WebView and the back and buy buttons, then posts that id to fetch
 * the detail. The fetched bean is kept in mBean and drawn into the views, with its HTML
 * description wrapped in a page sized to the device. Buying only proceeds once mBean has an id:
 * one callback of the order request handles three result codes, and another opens the order screen
 * with the stored bean.
 */
package com.zensara.ytbl.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.hjq.bar.TitleBar
import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.bean.MallDetailBean
import com.zensara.ytbl.dialog.BuyVipDialog
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.setImage
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.StatUtil

import java.util.HashMap

class MallDetailActivity : BaseActivity() {

    /**
     * Set in onCreate from the "id" extra before getData runs; the same id is sent both to fetch
     * the detail and to place the order.
     */
    private lateinit var mGoodsId: String
    /**
     * Starts as an empty bean, so buy() can check its id before the detail has arrived; it is
     * replaced by the fetched data.
     */
    private var mBean: MallDetailBean.DataBean = MallDetailBean.DataBean()

    companion object {
        fun start(activity: Activity, id: String) {
            val intent = Intent(activity, MallDetailActivity::class.java)
            intent.putExtra("id", id)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_mall_detail)
        StatUtil.INSTANCE.onEvent("goodsinfo_page")
        StatusBarUtil.setDarkMode(this)
        // The WebView settings are applied here, before initGoodInfo loads any content into it.
        initDetailsWebView()
        initListener()
        // Read before getData, because the request needs the id.
        mGoodsId = intent.getStringExtra("id")
        getData()
    }

    private fun initListener() {
        findViewById<TitleBar>(R.id.titleBar).leftView.setOnClickListener {
            StatUtil.INSTANCE.onEvent("goodsinfo_return_button")
            finish()
        }
        findViewById<TextView>(R.id.tv_buy).setOnClickListener {
            StatUtil.INSTANCE.onEvent("goodsinfo_buy_button")
            buy()
        }
    }

    private fun getData() {
        val map = HashMap<String, String>()
        map["id"] = mGoodsId
        httpPost("/business-product/v1/tribe/goods/ignoreSign/mall/detail", map, MallDetailBean::class.java, null, {
            // The bean is stored for buy() before the views are filled; the other callback only
            // shows the message.
            mBean = it!!.data
            initGoodInfo(it.data)
        }, {
            toast(it.message)
        })
    }

    private fun initGoodInfo(detailData: MallDetailBean.DataBean) {
        // Only the first entry of goodsImgs is shown.
        findViewById<ImageView>(R.id.iv_goods).setImage(detailData.goodsImgs!![0])
        findViewById<TextView>(R.id.tv_title).text = detailData.title
        findViewById<TextView>(R.id.tv_spec).text = "产品规格：" + detailData.spec
        findViewById<TextView>(R.id.tv_price).text = detailData.price
        findViewById<TextView>(R.id.tv_symbol).text = "¥"
        findViewById<TextView>(R.id.tv_profit_priceStr).text = detailData.profitPriceStr
        findViewById<TextView>(R.id.tv_ec_name).text = detailData.ecName
        // The two reference prices get a "¥" prefix, so an ecPriceStr of "59" shows as "¥59".
        findViewById<TextView>(R.id.tv_ec_priceStr).text = "¥" + detailData.ecPriceStr.toString()
        findViewById<TextView>(R.id.tv_advise_priceStr).text = "¥" + detailData.advisePriceStr.toString()
        findViewById<TextView>(R.id.tv_price_symbol).text = "¥"
        // The description fragment is loaded with no base URL, after getHtmlData wraps it.
        findViewById<WebView>(R.id.webview).loadDataWithBaseURL(null, getHtmlData(detailData.detail!!), "text/html", "utf-8", null)
    }

    private fun initDetailsWebView() {
        val webSettings = findViewById<WebView>(R.id.webview).settings
        //自适应屏幕
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setAppCacheEnabled(true)//设置缓存
        webSettings.setJavaScriptEnabled(true)//支持Javascript
        webSettings.setGeolocationEnabled(true)//启动地理位置定位

    }

    private fun getHtmlData(bodyHTML: String): String {
        // The viewport matches the device width and turns zoom off; the style shrinks images to at
        // most the page width and keeps their aspect ratio.
        val head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto!important;}</style></head><body>"
        return "$head$bodyHTML</body><html>"
    }


    private fun buy() {
        // Until the detail has arrived there is no goods to order.
        if (mBean.id == null) return
        val map = HashMap<String, String>()
        map["goodsId"] = mGoodsId
        httpPost("/business-order/v1/tribe/order/toBuy", map, BaseDto::class.java, {
            // Codes 30034 and 30035 show the server's error text. Code 30036 opens BuyVipDialog,
            // whose action starts JoinVipActivity2. Any other code does nothing in this callback.
            when (it.code) {
                30034,
                30035 -> {
                    this.toast(it.error_txt)
                }
                30036 -> {
                    BuyVipDialog {
                        startActivity(Intent(this, JoinVipActivity2::class.java))
                    }.showNow(supportFragmentManager,MallDetailActivity::class.java.name)
                }

            }
        }, {
            // The order screen gets the whole fetched bean, not just the id.
            MallOrderActivity.start(this, mBean)
        }, {
            this.toast(it.message)
        })
    }

}
