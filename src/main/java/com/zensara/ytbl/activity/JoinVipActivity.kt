/*
 * Shows a VIP membership product and starts a WeChat Pay purchase for it. onCreate loads the
 * product detail into productBean and the views. The action button first queries the user: for
 * vipLevel 0 it also requires an order address, sending the user to address selection if there is
 * none, before paying. wxPay creates an order from productBean's id and hands the returned order
 * id to wxPayHasOrderId. wxPayHasOrderId fetches signed payment parameters from the server and
 * sends them to WeChat as a PayReq.
 */
package com.zensara.ytbl.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.leaf.library.StatusBarUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.CreateOrderBean
import com.zensara.ytbl.bean.QueryOrderAddressBean
import com.zensara.ytbl.bean.UserBean
import com.zensara.ytbl.bean.VipProductBean
import com.zensara.ytbl.bean.WxPayBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.setImage
import com.zensara.ytbl.util.showErrorDialog
import com.zensara.ytbl.util.toast

/**
 * 加入会员
 */
class JoinVipActivity : BaseActivity() {
    /**
     * Holds the detail from the buyVip/detail response. It stays null until that request succeeds,
     * and wxPay makes no order while it is null.
     */
    private var productBean: VipProductBean.DataBean? = null;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_join_vip)
        StatusBarUtil.setTransparentForWindow(this)

        // Each view is filled through null-safe access, so a missing field leaves that text empty
        // instead of failing.
        httpPost(
            url = "/business-product/v1/tribe/goods/ignoreSign/buyVip/detail",
            params = hashMapOf(),
            success = { data: VipProductBean? ->
                productBean = data?.data;
                findViewById<ImageView>(R.id.iv_product_img)
                    .setImage(productBean?.goodsImgs?.get(0));
                findViewById<TextView>(R.id.tv_product_name)
                    .setText(productBean?.title);
                findViewById<TextView>(R.id.tv_product_total_price_name)
                    .setText(productBean?.ecName);
                findViewById<TextView>(R.id.tv_product_total_price)
                    .setText(productBean?.ecPriceStr);
                findViewById<TextView>(R.id.tv_price)
                    .setText(productBean?.vipPrice);
                findViewById<TextView>(R.id.tv_total_price)
                    .setText("会员原价:${productBean?.price}元");
            },
            error = {
                toast(this@JoinVipActivity, it.message);
            }
        )

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The checks run in order, each inside the previous success callback: user info, then the
        // address (only for level 0), then payment.
        findViewById<TextView>(R.id.tv_action).setOnClickListener {

            // 查询用户信息
            httpPost(
                url = "/business-user/v1/tribe/user/queryUserInfo",
                params = hashMapOf(),
                success = { userInfo: UserBean? ->

                    if (userInfo?.data?.vipLevel == 0) {
                        // Only a vipLevel of exactly 0 reaches the address check.
                        httpPost(
                            url = "/business-user/v1/tribe/user/queryOrderAddress",
                            success = { addressInfo: QueryOrderAddressBean? ->
                                // 是否有地址
                                if (addressInfo?.data?.yesnoAddress == 1) {
                                    // An "orderId" extra passed to this screen reuses that order
                                    // instead of creating a new one.
                                    var orderId = intent.getStringExtra("orderId")
                                    if (TextUtils.isEmpty(orderId)) {
                                        wxPay()
                                    } else {
                                        wxPayHasOrderId(orderId!!)
                                    }
                                } else {
                                    // Without an address, no payment starts on this tap.
                                    AddressSelectionActivity.start(this@JoinVipActivity, 1)
                                }
                            },
                            error = {
                                showErrorDialog(this@JoinVipActivity, it.message.toString(), 2000);
                            }
                        )
                    } else {
                        // Any other level, including a null response or level (null is not equal
                        // to 0), skips the address check and the orderId extra, and always creates
                        // a new order.
                        wxPay()
                    }
                },
                error = {
                    toast(this@JoinVipActivity, it.message);
                }
            )
        }
    }

    fun wxPayHasOrderId(orderId: String) {
        // The api instance is captured by the success callback below, which sends the request
        // through it.
        var api: IWXAPI = WXAPIFactory.createWXAPI(this@JoinVipActivity, "YOUR_WX_APP_ID");

        val payBodyMap: HashMap<String, Any> = hashMapOf();
        payBodyMap["orderId"] = orderId;
        // The server response supplies the signed fields that are copied into PayReq. extData
        // carries the order id and buy type, e.g. orderId "A1" gives
        // "{orderId:A1,buyType:vipBuy}".
        httpPost(
            url = "/business-financial/v1/tribe/pay/wxPay",
            params = payBodyMap,
            success = { wxPayRes: WxPayBean? ->
                var req = PayReq();
                req.appId = wxPayRes?.data?.appid;
                req.prepayId = wxPayRes?.data?.prepayid;
                req.partnerId = wxPayRes?.data?.partnerid;
                req.nonceStr = wxPayRes?.data?.noncestr;
                req.timeStamp = wxPayRes?.data?.timestamp;
                req.packageValue = wxPayRes?.data?.pack;
                req.sign = wxPayRes?.data?.sign;
                req.extData = "{orderId:${orderId},buyType:vipBuy}";
                api.sendReq(req);
            },
            error = {
                toast(this@JoinVipActivity, it.message);
            }
        )
    }

    fun wxPay() {
        //微信API
        WXAPIFactory.createWXAPI(this@JoinVipActivity, "YOUR_WX_APP_ID");

        val bodyMap: HashMap<String, Any> = HashMap();
        // The goods id comes from the detail loaded in onCreate; without it no order is made.
        bodyMap["goodsId"] = (productBean ?: return).id.toString();
        // The values are sent as strings, so the count 1 becomes "1".
        bodyMap["isBuyVip"] = "1";
        bodyMap["goodsCount"] = 1.toString();

        // On success, the new order's id goes straight into wxPayHasOrderId, chaining order
        // creation to payment.
        httpPost(
            url = "/business-order/v1/tribe/order/createOrder",
            params = bodyMap,
            success = { createOrderRes: CreateOrderBean? ->
                wxPayHasOrderId(createOrderRes!!.data.orderId);
            },
            error = {
                toast(this@JoinVipActivity, it.message);
            }
        )
    }

}
