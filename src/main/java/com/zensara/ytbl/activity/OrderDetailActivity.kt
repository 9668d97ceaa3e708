/*
 * Shows one mall order, fetched by the id carried in the launching intent, and lets the user act
 * on it according to its status. start and startForResult put type, orderId and orderType into the
 * intent, and onCreate and onNewIntent both run initSet, which wires the title bar and phone links
 * and then calls loadData. loadData fills the views from the order-detail response, picks the two
 * action buttons from the order status, and binds their clicks to cancel, pay, confirm receipt or
 * buy again. Status changes go through upDateOrder, which reloads the screen and posts an RxBus
 * event, while the RxBus subscription made in loadData reloads the screen when 200 or 300 arrives.
 */
package com.zensara.ytbl.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.rxbus.RxBus
import com.flyco.tablayout.widget.MsgView
import com.hjq.bar.TitleBar
import com.leaf.library.StatusBarUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.bean.MallDetailBean
import com.zensara.ytbl.bean.OrderDetailBean
import com.zensara.ytbl.bean.OrderListBean
import com.zensara.ytbl.bean.WxPayBean
import com.zensara.ytbl.dialog.BuyVipDialog
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.dp2px
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.setImage
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.visible
import java.util.HashMap

/**
 * 商城订单详情
 */
class OrderDetailActivity : BaseActivity() {

    /**
     * Decides where back navigation goes: TYPE_NORMAL just closes the screen, while any other
     * value also opens TabActivity with 3 first. initSet replaces this default with the intent
     * extra.
     */
    private var mType: String = TYPE_NORMAL

    companion object {
        /**
         * Opens the screen without expecting a result; the three extras written here are the ones
         * initSet and loadData read back.
         */
        fun start(context: Context, type: String, orderId: String?, orderType: Int) {
            val intent = Intent()
            intent.putExtra("type", type)
            intent.putExtra("orderId", orderId)
            intent.putExtra("orderType", orderType)
            intent.setClass(context, OrderDetailActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Same extras as start, but launches with request code 17 so the calling activity can
         * match the result in its onActivityResult.
         */
        fun startForResult(
            context: Context,
            type: String,
            orderId: String?,
            orderType: Int
        ) {
            val intent = Intent()
            intent.putExtra("type", type)
            intent.putExtra("orderId", orderId)
            intent.putExtra("orderType", orderType)
            // The cast below requires context to be a BaseActivity, since only an activity can
            // start another for a result; any other Context throws ClassCastException.
            intent.setClass(context, OrderDetailActivity::class.java)
            (context as BaseActivity).startActivityForResult(
                intent,
                17
            )
        }

        const val TYPE_HOME = "home"
        const val TYPE_NORMAL = "normal"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initSet, because initSet and loadData look up every view
        // by id.
        setContentView(R.layout.cloud_activity_order_detail2)
        StatusBarUtil.setDarkMode(this)
        initSet()
    }


    @SuppressLint("SetTextI18n")
    private fun initSet() {
        // The non-null assertion holds for launches through start or startForResult, which always
        // put "type"; an intent without it throws here.
        mType = intent.getStringExtra("type")!!
        //标题栏
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        // The click is rebound on every initSet call, so a new intent from onNewIntent replaces
        // the earlier behaviour instead of adding to it.
        titleBar.leftView.setOnClickListener {
            if (mType == TYPE_NORMAL) {
                finish()
            } else {
                TabActivity.start(this, 3)
                finish()
            }
        }

        val orderId = intent.getStringExtra("orderId")
        // An empty or missing orderId shows the error layout and skips loading entirely, so the !!
        // on the next branch only runs on a non-empty id.
        if (TextUtils.isEmpty(orderId)) {
            //错误界面
            findViewById<ConstraintLayout>(R.id.cl_error).visible()
            findViewById<ConstraintLayout>(R.id.cl_content).gone()
        } else {
            //详情view
            findViewById<ConstraintLayout>(R.id.cl_content).visible()
            findViewById<ConstraintLayout>(R.id.cl_error).gone()
            loadData(orderId!!)
        }

        //联系电话
        findViewById<TextView>(R.id.tv_tel_action).setOnClickListener {
            callUp()
        }
        findViewById<TextView>(R.id.tv_service_phone).setOnClickListener {
            callUp()
        }
        findViewById<ImageView>(R.id.iv_service_phone).setOnClickListener {
            callUp()
        }

        // orderType defaults to 1 when absent, so only an explicit 0 selects the first text.
        // loadData later overwrites this text with the server's statusDesc once the response
        // arrives.
        if (intent.getIntExtra(
                "orderType",
                1
            ) == 0
        ) {
            findViewById<TextView>(R.id.tv_order_describe).text = "您的会员体验商品，我们将尽快发货"
        } else {
            findViewById<TextView>(R.id.tv_order_describe).text = "您已提交订单，等待发货"
        }
    }


    /**
     * setIntent is needed before initSet, because initSet, loadData and upDateOrder all read
     * extras from the activity's intent, which would otherwise still be the first one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        initSet()
    }

    /**
     * TabActivity is started before super finishes this screen, so a user who came from anywhere
     * other than TYPE_NORMAL lands on that tab and not on the previous activity.
     */
    override fun onBackPressed() {
        if (mType != TYPE_NORMAL) {
            TabActivity.start(this, 3)
        }
        super.onBackPressed()
    }

    /**
     * Each call posts the id, and on success rewrites all the text views and rebinds both button
     * click listeners, so it can be repeated safely to refresh after a status change. Only the
     * first entry of orderGoodsList is shown and used, so the list must hold at least one item.
     */
    private fun loadData(id: String) {
        val data = HashMap<String, String>()
        data["id"] = id
        httpPost(url = "/business-order/v1/tribe/order/orderDetail",
            params = data,
            clazz = OrderDetailBean::class.java,
            success = { orderDetail ->
                if (orderDetail?.data == null) return@httpPost
                findViewById<TextView>(R.id.tv_order_status).text = orderDetail?.data!!.statusText
                findViewById<TextView>(R.id.tv_order_describe).text = orderDetail.data.statusDesc

                setImage(
                    findViewById(R.id.iv_product_logo),
                    orderDetail.data.orderGoodsList[0]?.image
                )
                findViewById<TextView>(R.id.tv_product_name).text =
                    orderDetail.data.orderGoodsList[0]?.name
                findViewById<TextView>(R.id.tv_product_price).text =
                    orderDetail.data.orderGoodsList[0]?.price
                findViewById<TextView>(R.id.tv_product_number).text =
                    "x" + orderDetail.data.orderGoodsList[0]!!.num

                findViewById<TextView>(R.id.tv_contacts).text =
                    orderDetail.data.name + " " + orderDetail.data.mobile
                findViewById<TextView>(R.id.tv_delivery_address).text = orderDetail.data.address
                findViewById<TextView>(R.id.tv_total_amount).text =
                    orderDetail.data.totalAmount
                findViewById<TextView>(R.id.tv_discount).text = orderDetail.data.promotion
                findViewById<TextView>(R.id.tv_freight).text = orderDetail.data.fare
                findViewById<TextView>(R.id.tv_payment).text = orderDetail.data.payAmount
                findViewById<TextView>(R.id.tv_order_id).text = orderDetail.data.id
                findViewById<TextView>(R.id.tv_order_create_time).text =
                    orderDetail.data.createTime
                findViewById<TextView>(R.id.tv_order_pay_time).text = orderDetail.data.payTime
                when (orderDetail.data.status?.toInt()) {
                    // 待付款
                    0 -> {
                        // Status 0 keeps both buttons and relabels them; their click handlers
                        // below check the same status to cancel with 5 or start payment.
                        findViewById<MsgView>(R.id.tv_left)?.text = "取消订单"
                        findViewById<TextView>(R.id.tv_right)?.text = "去付款"
                    }
                    // Buttons hidden with gone() are not made visible again by a later load,
                    // except for tv_left in status 4, so a reload keeps them hidden. A null status
                    // matches no branch and leaves both buttons as they were.
                    1, 2 -> {
                        findViewById<MsgView>(R.id.tv_left)?.gone()
                        findViewById<TextView>(R.id.tv_right)?.gone()
                    }
                    // 待收货
                    3 -> {
                        // Example: status "3" converts to 3, so tv_left is hidden and tv_right
                        // reads confirm receipt; its click then calls upDateOrder with 4.
                        findViewById<MsgView>(R.id.tv_left)?.gone()
                        findViewById<TextView>(R.id.tv_right)?.text = "确认收货"
                    }
                    // 已收货
                    4 -> {
                        findViewById<MsgView>(R.id.tv_left)?.text = "再次购买"
                        findViewById<MsgView>(R.id.tv_left)?.visible()
                        // With width 0 and weight 1, the left button takes all the free width of
                        // its LinearLayout row now that tv_right is gone. This assumes the parent
                        // is a LinearLayout, since these params are its type.
                        val lp = LinearLayout.LayoutParams(
                            0,
                            dp2px(this, 40)
                        )
                        lp.rightMargin = 0
                        lp.weight = 1f
                        findViewById<MsgView>(R.id.tv_left)?.layoutParams = lp
                        findViewById<TextView>(R.id.tv_right)?.gone()
                    }
                    5, 6 -> {
                        findViewById<MsgView>(R.id.tv_left)?.gone()
                        findViewById<TextView>(R.id.tv_right)?.gone()
                    }
                }

                findViewById<MsgView>(R.id.tv_left).setOnClickListener {
                    // The status is read from the response captured when this listener was bound,
                    // so a click acts on the state of the last successful load.
                    if (orderDetail.data.status?.toInt() == 0) {
                        val productObj = OrderListBean.DataBean.ListBean()
                        productObj.id = orderDetail.data.id
                        productObj.status = orderDetail.data.status
                        productObj.createTime = orderDetail.data.createTime
                        productObj.image = orderDetail.data.orderGoodsList[0].image
                        productObj.name = orderDetail.data.orderGoodsList[0].name
                        productObj.num = orderDetail.data.orderGoodsList[0].num
                        productObj.payAmount = orderDetail.data.payAmount
                        productObj.sku = orderDetail.data.orderGoodsList[0].sku
                        productObj.yesnoVip = orderDetail.data.yesnoVip
                        // 取消订单
                        upDateOrder(
                            productObj,
                            5
                        )
                    } else if (orderDetail.data.status?.toInt() == 4) {
                        // 再次购买
                        val detailParams = HashMap<String, String>()
                        // Buy-again first fetches the current product detail by goodsId, then
                        // copies the old order's fields into a list item and hands both to
                        // mallProductDetail for the purchase check.
                        detailParams["id"] = orderDetail.data.orderGoodsList[0]!!.goodsId
                        httpPost(
                            url = "/business-product/v1/tribe/goods/ignoreSign/mall/detail",
                            params = detailParams,
                            clazz = MallDetailBean::class.java,
                            success = { mallDetailBean: MallDetailBean? ->
                                val productDetail = mallDetailBean?.data
                                val productObj = OrderListBean.DataBean.ListBean()
                                productObj.id = orderDetail.data.id
                                productObj.status = orderDetail.data.status
                                productObj.createTime = orderDetail.data.createTime
                                productObj.image = orderDetail.data.orderGoodsList[0].image
                                productObj.name = orderDetail.data.orderGoodsList[0].name
                                productObj.num = orderDetail.data.orderGoodsList[0].num
                                productObj.payAmount = orderDetail.data.payAmount
                                productObj.sku = orderDetail.data.orderGoodsList[0].sku
                                productObj.yesnoVip = orderDetail.data.yesnoVip
                                productObj.goodsId = orderDetail.data.orderGoodsList[0].goodsId
                                productObj.goodsPrice = orderDetail.data.orderGoodsList[0].price

                                mallProductDetail(productObj, productDetail)
                            },
                            error = {
                                toast(this, it.message)
                            })
                    }
                }

                findViewById<TextView>(R.id.tv_right).setOnClickListener {
                    if (orderDetail.data.status?.toInt() == 0) {
                        // The API object is created on every click, and the payment request is
                        // sent through it only after the server returns the signed prepay fields.
                        val weChatApi = WXAPIFactory.createWXAPI(
                            this@OrderDetailActivity,
                            "YOUR_WECHAT_APP_ID"
                        )
                        val orderObj = HashMap<String, String>()
                        orderObj["orderId"] = orderDetail.data.id
                        // The server signs the payment for this orderId; the response fields are
                        // copied one to one into PayReq, and the timestamp is converted to a
                        // string because PayReq takes text.
                        httpPost(
                            url = "/business-financial/v1/tribe/pay/wxPay",
                            params = orderObj,
                            clazz = WxPayBean::class.java,
                            success = { weChatInfo ->
                                val weChatReq = PayReq()
                                weChatReq.appId = weChatInfo?.data?.appid
                                weChatReq.prepayId = weChatInfo?.data?.prepayid
                                weChatReq.partnerId = weChatInfo?.data?.partnerid
                                weChatReq.nonceStr = weChatInfo?.data?.noncestr
                                weChatReq.timeStamp = weChatInfo?.data?.timestamp.toString()
                                weChatReq.packageValue = weChatInfo?.data?.pack
                                weChatReq.sign = weChatInfo?.data?.sign
                                if (orderDetail.data.yesnoVip.toInt() == 1) {
                                    // extData travels with the payment request and comes back with
                                    // the payment result, carrying the order id and whether this
                                    // was a VIP or a goods purchase.
                                    weChatReq.extData =
                                        "{orderId:" + orderDetail.data.id + ",buyType:vipBuy}"
                                } else if (orderDetail.data.yesnoVip.toInt() == 0) {
                                    // A yesnoVip other than 0 or 1 leaves extData unset.
                                    weChatReq.extData =
                                        "{orderId:" + orderDetail.data.id + ",buyType:goodBuy}"
                                }

                                weChatApi?.sendReq(weChatReq)
                            },
                            error = {
                                toast(this, it.message)
                            })
                    } else if (orderDetail.data.status?.toInt() == 3) {
                        // Status 3 copies the order into a list item so it can reuse upDateOrder,
                        // which only reads its id here, and moves the order to status 4.
                        val productObj = OrderListBean.DataBean.ListBean()
                        productObj.id = orderDetail.data.id
                        productObj.status = orderDetail.data.status
                        productObj.createTime = orderDetail.data.createTime
                        productObj.image = orderDetail.data.orderGoodsList[0].image
                        productObj.name = orderDetail.data.orderGoodsList[0].name
                        productObj.num = orderDetail.data.orderGoodsList[0].num
                        productObj.payAmount = orderDetail.data.payAmount
                        productObj.sku = orderDetail.data.orderGoodsList[0].sku
                        productObj.yesnoVip = orderDetail.data.yesnoVip
                        // 确认收货
                        upDateOrder(
                            productObj,
                            4
                        )
                    }
                }

            },
            error = { e ->
                toast(this, e.message)
            })

        // Every load subscribes again, so the previous subscription is dropped first.
        RxBus.getDefault().unregister(this)
        // Events 200 and 300 reload the order; any other value, including the 600 that upDateOrder
        // posts, is ignored, so a status change made on this screen reloads it only once.
        RxBus.getDefault().subscribe(this, object : RxBus.Callback<Int>() {
            override fun onEvent(t: Int?) {
                if (t == 200 || t == 300) {
                    // The id is read again from the current intent rather than captured, so after
                    // onNewIntent the reload fetches the newest order.
                    loadData(intent.getStringExtra("orderId")!!)
                }
            }
        })
    }

    /**
     * 购买前校验，通过后进入下单页
     */
    private fun mallProductDetail(
        item: OrderListBean.DataBean.ListBean?,
        productDetail: MallDetailBean.DataBean?
    ) {
        // goodsId is the only field sent, and the item must not be null. The order page opens only
        // when the server accepts the purchase.
        val map = HashMap<String, String>()
        map["goodsId"] = item!!.goodsId
        httpPost(
            url = "/business-order/v1/tribe/order/toBuy",
            params = map,
            clazz = BaseDto::class.java,
            sh = {
                when (it.code) {
                    // These two codes only show the server's error text, and the order page is not
                    // opened.
                    30034, 30035 -> {
                        toast(this, it.error_txt)
                    }
                    // 30036 offers a dialog whose action opens JoinVipActivity2; the class name is
                    // used as the fragment tag.
                    30036 -> {
                        BuyVipDialog {
                            startActivity(
                                Intent(
                                    this,
                                    JoinVipActivity2::class.java
                                )
                            )
                        }.showNow(
                            supportFragmentManager,
                            OrderDetailActivity::class.java.name
                        )
                    }
                }
            },
            success = {
                if (productDetail != null) {
                    // A failed product-detail fetch leaves productDetail null, so the order page
                    // is skipped even if this check passes.
                    MallOrderActivity.start(this, productDetail)
                }
            },
            error = {
                toast(this, it.message)
            })
    }


    /**
     * 修改商品订单
     */
    private fun upDateOrder(item: OrderListBean.DataBean.ListBean?, status: Int) {
        // The order id comes from item, and the reload after success uses the intent's orderId; on
        // this screen both hold the same order.
        val orderObj = HashMap<String, String>()
        orderObj["id"] = item!!.id
        // Callers pass 5 to cancel and 4 to confirm receipt, which match the two toasts below; any
        // other value updates silently.
        orderObj["status"] = status.toString()
        httpPost(
            url = "/business-order/v1/tribe/order/updateOrderStatus",
            params = orderObj,
            clazz = BaseDto::class.java,
            success = {
                if (status == 5)
                    toast(this, "订单已取消")
                else if (status == 4)
                    toast(this, "确认收货成功")
                loadData(intent.getStringExtra("orderId")!!)

                // 发送订单变更事件
                RxBus.getDefault().post(600)
            },
            error = {
                toast(this, it.message)
            })
    }

    /**
     * 拨打客服电话
     */
    private fun callUp() {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed.
        startActivity(
            Intent(
                Intent.ACTION_DIAL,
                Uri.parse("tel:" + resources.getString(R.string.cloud_contact_tel))
            )
        )
    }

}
