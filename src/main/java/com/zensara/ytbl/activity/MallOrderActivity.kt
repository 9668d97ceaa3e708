/*
 * Checkout screen for one mall item: it takes the item passed through start, asks the server for
 * the delivery address, lets the user change the quantity while showing the total, then pays
 * through WeChat. The fields mGoodBean, mAddressBean and mCount are shared by all the steps.
 * Paying chains two requests: createOrder returns an orderId, which is posted to wxPay, and the
 * returned parameters go to the WeChat SDK as a PayReq.
 */
package com.zensara.ytbl.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle

import com.hjq.bar.TitleBar
import com.leaf.library.StatusBarUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.CreateOrderBean
import com.zensara.ytbl.bean.MallDetailBean
import com.zensara.ytbl.bean.ReceivedAddressBean
import com.zensara.ytbl.bean.WxPayBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.setHintWithSize
import com.zensara.ytbl.util.setImage
import com.zensara.ytbl.util.toast

import kotlinx.android.synthetic.main.cloud_activity_mall_order.*

import java.math.BigDecimal

class MallOrderActivity : BaseActivity() {

    /**
     * Null until the address request succeeds; pay reads its id.
     */
    private var mAddressBean: ReceivedAddressBean.DataBean? = null
    /**
     * Item taken from the intent; its price is the unit price for every total shown.
     */
    private var mGoodBean: MallDetailBean.DataBean? = null
    /**
     * Quantity, starting at 1; the minus button never takes it below 1.
     */
    private var mCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_mall_order)
        StatusBarUtil.setDarkMode(this)

        // getData must come before setOrderUI, because setOrderUI and calculationRefresh read
        // mGoodBean, which getData sets.
        initListener()
        getData()
        setOrderUI()
    }

    private fun getData() {
        // The cast throws if the "bean" extra is missing or is of another type.
        mGoodBean = intent.getSerializableExtra("bean") as MallDetailBean.DataBean
        queryReceivedAddress()
    }

    private fun initListener() {
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.leftView.setOnClickListener { finish() }
        tv_number_less.setOnClickListener {
            // Both buttons update mCount and then recompute every count and total label through
            // calculationRefresh.
            if (mCount > 1) {
                mCount--
                calculationRefresh()
            }
        }
        tv_number_add.setOnClickListener {
            mCount++
            calculationRefresh()
        }
        tv_pay.setOnClickListener { pay() }
    }

    private fun setOrderUI() {
        et_message.setHintWithSize("填写内容不超过45字", 15)

        mGoodBean?.let {
            // Only the first entry of goodsImgs is shown.
            iv_image.setImage(it.goodsImgs[0])
            tv_title.text = it.title
            tv_price.text = "¥${it.price}"
            tv_ec_name.text = it.ecName
            tv_ec_priceStr.text = it.ecPriceStr
            // Strike-through is added to the paint's other flags.
            tv_ec_priceStr.paint.flags = tv_ec_priceStr.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        calculationRefresh()
    }

    //查询商品收货地址
    private fun queryReceivedAddress() {
        // On success the address is stored for pay and shown as name, phone, and province, city,
        // county and street joined with no separators.
        httpPost<ReceivedAddressBean>(
            "/business-financial/v1/tribe/pay/queryAddress",
            success = { mAddressBean = it!!.data
                tv_name.text = it.data.name
                tv_phone.text = it.data.mobile
                tv_address.text = "${it.data.province}${it.data.city}${it.data.county}${it.data.address}"
            },
            error = { toast(it.message) })
    }

    private fun calculationRefresh() {
        tv_number.text = mCount.toString()
        tv_buy_number.text = "x$mCount"
        tv_total_number.text = "$mCount"+"件"
        // The price is multiplied by the count as a BigDecimal, so a price of 25 with mCount 3
        // shows ¥75.
        val totalPrice = BigDecimal(mGoodBean!!.price).multiply(BigDecimal(mCount))
        tv_total_money.text = "¥${totalPrice}"
    }

    private fun pay() {
        mGoodBean?.let {
            val map = HashMap<String, String>()
            map["goodsId"] = it.id.toString()
            map["goodsCount"] = mCount.toString()
            // This screen always sends "0" here.
            map["isBuyVip"] = "0"
            // Paying needs the address from queryReceivedAddress to have arrived first, since its
            // id is read here; until then the tap asks for it again.
            map["addrId"] = (mAddressBean ?: return@let queryReceivedAddress()).id
            // The remark is trimmed before it is sent.
            map["remark"] = et_message.text.toString().trim()
            // The orderId from createOrder is posted to wxPay. A failure in either request shows
            // its message as a toast and ends the chain.
            httpPost<CreateOrderBean>(url = "/business-order/v1/tribe/order/createOrder", params = map, success = {

                val payMap = HashMap<String, String>()
                val orderId = it!!.data!!.orderId
                payMap["orderId"] = orderId
                httpPost<WxPayBean>("/business-financial/v1/tribe/pay/wxPay", params = payMap, success = { bean ->
                    val wxApi = WXAPIFactory.createWXAPI(this@MallOrderActivity, "YOUR_WX_APP_ID")
                    val req = PayReq()
                    req.appId = bean?.data?.appid
                    req.prepayId = bean?.data?.prepayid
                    req.partnerId = bean?.data?.partnerid
                    req.nonceStr = bean?.data?.noncestr
                    req.timeStamp = bean?.data?.timestamp
                    req.packageValue = bean?.data?.pack
                    req.sign = bean?.data?.sign
                    req.extData = "{orderId:$orderId,buyType:goodBuy}"
                    wxApi.sendReq(req)
                }, error = { toast(it.message) })

            }, error = { toast(it.message) })
        }
    }

    companion object {
        /**
         * Stores the item under the "bean" key, which getData reads back.
         */
        fun start(activity: Activity, bean: MallDetailBean.DataBean) {
            val intent = Intent(activity, MallOrderActivity::class.java)
            intent.putExtra("bean", bean)
            activity.startActivity(intent)
        }
    }
}
