/*
 * Shows an order-confirmation screen as a four-row list: a tribe header, a goods showcase, a goods
 * list and a bottom bar. When the tv_get_money button is tapped, it starts a WeChat payment. The
 * list first renders with empty placeholder beans. requestTribeInfo then fills the first row from
 * the server and chains requestShowGoodsList, which fills the third row. Each step rebuilds the
 * whole list and hands it to the shared adapter. A tap checks the user's VIP level, and for
 * non-VIP users whether an address exists, before either opening address selection or calling
 * wxPay, which creates an order and then fetches its payment parameters.
 */
package com.zensara.ytbl.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.leaf.library.StatusBarUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zensara.ytbl.R
import com.zensara.ytbl.adapter.CloudBlackBoxAdapter
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.BlackBoxBottomBean
import com.zensara.ytbl.bean.BlackBoxEnterTribeBean
import com.zensara.ytbl.bean.BlackBoxGoodsBean
import com.zensara.ytbl.bean.BlackBoxShowGoodsBean
import com.zensara.ytbl.bean.CreateOrderBean
import com.zensara.ytbl.bean.QueryOrderAddressBean
import com.zensara.ytbl.bean.UserBean
import com.zensara.ytbl.bean.WxPayBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.StatUtil
import com.zensara.ytbl.util.showErrorDialog
import com.zensara.ytbl.util.toast
import kotlinx.android.synthetic.main.cloud_activity_black_box.*

class CloudBlackBoxActivity : BaseActivity() {

    // Set once in initView. Every later list update goes through it, so calls made before initView
    // would be silently skipped by the safe calls.
    private var adapter: CloudBlackBoxAdapter? = null
    // Always holds four rows in the order header, showcase, goods, bottom. It is replaced with a
    // new list rather than edited, so the adapter's row types keep their positions.
    private lateinit var data: List<MultiItemEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_black_box)
        StatusBarUtil.setDarkMode(this)
        // initView must run before requestTribeInfo, or the tribe response would find no adapter
        // and its update would be lost.
        initView()
        initListener()
        requestTribeInfo()
        StatUtil.INSTANCE.onEvent("confirmorder_page")
    }

    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Placeholder beans let the screen draw all rows before any network data arrives.
        data = listOf(
            BlackBoxEnterTribeBean(),
            BlackBoxShowGoodsBean(),
            BlackBoxGoodsBean(),
            BlackBoxBottomBean()
        )
        adapter = CloudBlackBoxAdapter(data)
        recyclerView.adapter = adapter
        // The lambda's adapter parameter shadows the field of the same name.
        adapter?.setOnItemChildClickListener { adapter, view, _ ->
            when (view.id) {
                // A VIP level of exactly 0 leads to the address check. Any other value, or a null
                // user or data, compares unequal to 0 and goes straight to wxPay. Only
                // yesnoAddress equal to 1 counts as having an address; null or any other value
                // opens AddressSelectionActivity with argument 1.
                R.id.tv_get_money -> {
                    // 确认去取钱
                    StatUtil.INSTANCE.onEvent("confirmorder_button")

                    // 判断vip等级
                    httpPost(
                        "/business-user/v1/tribe/user/queryUserInfo",
                        HashMap<String, Any>(),
                        UserBean::class.java,
                        success = { response ->
                            if (response?.data?.vipLevel == 0) {
                                // 无vip,判断收货地址
                                httpPost("/business-user/v1/tribe/user/queryOrderAddress",
                                    null,
                                    QueryOrderAddressBean::class.java,
                                    success = { responseAddress ->
                                        if (responseAddress?.data?.yesnoAddress == 1) {
                                            // 有地址,走付款流程
                                            wxPay()
                                        } else {
                                            // 无地址,去地址选择页添加
                                            AddressSelectionActivity.start(
                                                this@CloudBlackBoxActivity,
                                                1
                                            )
                                        }
                                    },
                                    error = {
                                        showErrorDialog(this@CloudBlackBoxActivity, it.message.toString(), 2000)
                                    })
                            } else {
                                // 有vip,走付款流程
                                wxPay()
                            }
                        },
                        error = {
                            toast(this@CloudBlackBoxActivity, it.message)
                        })
                }
            }
        }
    }

    // Runs two requests in sequence. createOrder is sent with an empty body and returns an
    // orderId. That id is posted to the wxPay endpoint, whose reply is copied field by field into
    // a PayReq and sent to WeChat. extData carries the orderId and a buyType of vipBuy.
    private fun wxPay() {
        val api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER")
        // The pay request is nested in the order callback because it needs the orderId that only
        // this response supplies.
        httpPost(
            "/business-order/v1/tribe/order/createOrder",
            HashMap<String, Any>(),
            CreateOrderBean::class.java,
            success = { response ->
                val orderId = response!!.data!!.orderId
                val subMap = HashMap<String, Any>()
                subMap["orderId"] = orderId
                httpPost(
                    "/business-financial/v1/tribe/pay/wxPay",
                    subMap,
                    WxPayBean::class.java,
                    success = { responseSub ->
                        val req = PayReq()
                        req.appId = responseSub?.data?.appid
                        req.prepayId = responseSub?.data?.prepayid
                        req.partnerId = responseSub?.data?.partnerid
                        req.nonceStr = responseSub?.data?.noncestr
                        req.timeStamp = responseSub?.data?.timestamp
                        req.packageValue = responseSub?.data?.pack
                        req.sign = responseSub?.data?.sign
                        req.extData = "{orderId:$orderId,buyType:vipBuy}"
                        api.sendReq(req)
                    },
                    error = {
                        toast(this@CloudBlackBoxActivity, it.message)
                    })
            },
            error = {
                toast(this@CloudBlackBoxActivity, it.message)
            })
    }

    // Only the title bar's back arrow is wired here; list taps are set up in initView.
    private fun initListener() {
        titleBar.leftView.setOnClickListener {
            finish()
        }
    }

    // On success, the server's bean replaces the placeholder header at index 0, and the goods
    // request is chained. On error, only a toast appears and the placeholder rows stay.
    private fun requestTribeInfo() {
        httpPost(
            "/business-financial/v1/tribe/pay/tribeInfo",
            null,
            BlackBoxEnterTribeBean::class.java,
            success = { responseTribe ->
                data = listOf(
                    responseTribe!!,
                    BlackBoxShowGoodsBean(),
                    BlackBoxGoodsBean(),
                    BlackBoxBottomBean()
                )
                adapter?.setNewData(data)
                adapter?.notifyDataSetChanged()

                requestShowGoodsList(responseTribe)
            },
            error = {
                toast(this@CloudBlackBoxActivity, it.message)
            })
    }

    // Takes the header bean because the list is rebuilt from scratch. Without it, the loaded
    // header would be lost when the goods list arrives. The showcase row is reset to a fresh
    // placeholder each time.
    private fun requestShowGoodsList(enterTribeBean: BlackBoxEnterTribeBean) {
        httpPost(
            "/business-product/v1/tribe/product/ignoreSign/showGoodsList",
            null,
            BlackBoxGoodsBean::class.java,
            success = { response ->
                data = listOf(
                    enterTribeBean,
                    BlackBoxShowGoodsBean(),
                    response!!,
                    BlackBoxBottomBean()
                )
                adapter?.setNewData(data)
                adapter?.notifyDataSetChanged()
            },
            error = {
                toast(this@CloudBlackBoxActivity, it.message)
            })
    }
}
