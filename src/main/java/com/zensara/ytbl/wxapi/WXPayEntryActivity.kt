/*
 * Shows the result of a WeChat Pay request and lets the user retry a failed payment. The SDK
 * handle created in onCreate passes each incoming intent to onResp. That covers the first intent
 * and any later one from onNewIntent. onResp reads orderId and buyType from the response's
 * extData, then picks the success screen, the order detail page or the failure screen. Those two
 * fields are shared state: the success button and the failure screen's retry button read them, and
 * a retry attaches them again as extData so the next response can restore them.
 */
package com.zensara.ytbl.wxapi

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.blankj.rxbus.RxBus
import com.google.gson.Gson
import com.hjq.bar.OnTitleBarListener
import com.leaf.library.StatusBarUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zensara.ytbl.R
import com.zensara.ytbl.activity.AddressSelectionActivity
import com.zensara.ytbl.activity.OrderDetailActivity
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.WxPayBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.invisible
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.visible
import com.zensara.ytbl.util.StatUtil
import kotlinx.android.synthetic.main.cloud_activity_pay_result.*
import org.json.JSONException
import org.json.JSONObject

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {
    companion object {
        const val VIP_BUY = "vipBuy"
        const val GOOD_BUY = "goodBuy"
    }

    var api: IWXAPI? = null
    /**
     * Stays null until a pay response carries parseable extData, and each later such response
     * overwrites it.
     */
    var orderId: String? = null
    var buyType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_pay_result)
        StatusBarUtil.setDarkMode(this)
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER")
        api?.handleIntent(intent, this)
        titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onTitleClick(v: View?) {}
            override fun onLeftClick(v: View?) {
                finish()
            }

            override fun onRightClick(v: View?) {}
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent current before the new intent is dispatched
        // to onResp.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // order id and purchase type travel in the extData passed with the pay request
            try {
                // Gson turns the response into JSON, which exposes extData as a string that is
                // then parsed as its own object; a missing or malformed value throws JSONException
                // and leaves orderId and buyType as they were.
                val obj = JSONObject(Gson().toJson(resp))
                val extData = JSONObject(obj.getString("extData"))
                orderId = extData.getString("orderId")
                buyType = extData.getString("buyType")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Only a user cancel or a general error shows the failure screen; any other error code
            // leaves the screen as it is.
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM -> {
                    setFailedUI()
                }
                BaseResp.ErrCode.ERR_OK -> {
                    // With any other buyType, null included, a successful payment changes nothing
                    // on this screen; goods purchases open the order detail page instead of the
                    // success screen.
                    when (buyType) {
                        VIP_BUY -> {
                            // Posts the integer 300 on the default RxBus, so subscribers can react
                            // to a VIP purchase.
                            RxBus.getDefault().post(300)
                            setSuccessUI()
                        }
                        GOOD_BUY -> {
                            RxBus.getDefault().post(200)
                            OrderDetailActivity.start(this, "home", orderId!!, 1)
                        }
                    }

                }

            }
        }
    }

    private fun setSuccessUI() {
        iv.setImageResource(R.mipmap.cloud_img_pay_success)
        tv_result.text = "订单提交成功"
        tv_result.setTextColor(Color.parseColor("#333333"))
        gone(tv_left)
        gone(tv_right)
        gone(tv_contact)
        visible(tv_action)
        // Hiding the back view also makes onBackPressed ignore the back key, so the action button
        // becomes the way to leave the success screen.
        titleBar.leftView.invisible()
        StatUtil.INSTANCE.onEvent("paymentsuccess_page")
        tv_action.setOnClickListener {
            AddressSelectionActivity.start(this, 1, orderId!!)
        }
    }

    private fun setFailedUI() {
        iv.setImageResource(R.mipmap.cloud_img_pay_fail)
        tv_result.text = "订单未支付成功～"
        tv_result.setTextColor(Color.parseColor("#999999"))
        gone(tv_action)
        visible(tv_left)
        visible(tv_right)
        visible(tv_contact)
        StatUtil.INSTANCE.onEvent("paymentfailure_page")

        tv_left.setOnClickListener {
            finish()
        }
        tv_right.setOnClickListener {
            StatUtil.INSTANCE.onEvent("paymentfailuretopay_button")
            val param = hashMapOf<String, Any>(
                "orderId" to orderId!!
            )
            // Asks the server to prepare a new payment for the same order and copies the returned
            // fields into a PayReq; buyType goes back in extData so the next onResp can tell the
            // purchase kinds apart, and with any other buyType no extData is set.
            httpPost("/business-financial/v1/tribe/pay/wxPay", param, WxPayBean::class.java, success = { wxPayBean ->
                val req = PayReq()
                req.appId = wxPayBean?.data?.appid
                req.prepayId = wxPayBean?.data?.prepayid
                req.partnerId = wxPayBean?.data?.partnerid
                req.nonceStr = wxPayBean?.data?.noncestr
                req.timeStamp = "${wxPayBean?.data?.timestamp}"
                req.packageValue = wxPayBean?.data?.pack
                req.sign = wxPayBean?.data?.sign
                if (buyType == VIP_BUY) {
                    req.extData = "{orderId:$orderId,buyType:${VIP_BUY}}";
                } else if (buyType == GOOD_BUY) {
                    req.extData = "{orderId:$orderId,buyType:${GOOD_BUY}}";
                }
                api?.sendReq(req)
            }, error = {
                toast(this, it.message)
            })
        }
        tv_contact.setOnClickListener {
            callUp()
        }

    }

    override fun onBackPressed() {
        // Back is ignored whenever the title bar's back view is not visible, which is the case
        // after setSuccessUI.
        if (titleBar.leftView.visibility != View.VISIBLE) return
        super.onBackPressed()
    }

    private fun callUp() {
        // ACTION_DIAL only opens the dialer with the support number filled in; the user still
        // places the call.
        startActivity(Intent("android.intent.action.DIAL",
                Uri.parse("tel:${resources.getString(R.string.cloud_contact_tel)}")))
    }

    /**
     * Requests that WeChat sends to the app are not handled.
     */
    override fun onReq(req: BaseReq) {

    }
}
