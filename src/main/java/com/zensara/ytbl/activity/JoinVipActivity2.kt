/*
 * Shows a VIP purchase screen with a stack of overlapping card images and a price loaded from the
 * server, and runs a WeChat Pay purchase. On create the card list is filled and the RecyclerView
 * and adapter are built on that same list. The product detail request fills productBean and the
 * price text, and click listeners are attached last. Tapping a card makes it the only expanded one
 * and swaps it to the bottom of the stack, where CardItemDecoration leaves it uncovered. The
 * action button checks VIP level and address, then opens address selection or sends a payment
 * request to WeChat.
 */
package com.zensara.ytbl.activity

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.bar.TitleBar
import com.leaf.library.StatusBarUtil
import com.luck.picture.lib.tools.ScreenUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zensara.ytbl.R
import com.zensara.ytbl.adapter.VipCardAdapter
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.CreateOrderBean
import com.zensara.ytbl.bean.QueryOrderAddressBean
import com.zensara.ytbl.bean.UserBean
import com.zensara.ytbl.bean.VipCardBean
import com.zensara.ytbl.bean.VipProductBean
import com.zensara.ytbl.bean.WxPayBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.SpanStrUtils
import com.zensara.ytbl.util.StatUtil
import com.zensara.ytbl.util.showErrorDialog
import com.zensara.ytbl.util.toast
import me.jessyan.autosize.utils.AutoSizeUtils
import java.util.Collections

class JoinVipActivity2 : BaseActivity() {

    /**
     * Holds the cards in display order and is shared by reference with the adapter, so
     * exchangeItem reorders what is drawn.
     */
    private var list = mutableListOf<VipCardBean>()

    private var itemDecoration: JoinVipActivity2.CardItemDecoration? = null
    /**
     * Stays null until the detail request succeeds; wxPay does nothing while it is null.
     */
    private var productBean: VipProductBean.DataBean? = null

    private var mAdapter: VipCardAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_join_vip2)
        StatUtil.INSTANCE.onEvent("confirmorder_page")

        // The cards must be added before initView, because the adapter is built on this list.
        initCardData()
        initView()

        httpPost("/business-product/v1/tribe/goods/ignoreSign/buyVip/detail", hashMapOf(), VipProductBean::class.java,
            success = {
                productBean = it?.data
                findViewById<TextView>(R.id.tv_vip_price).text = SpanStrUtils.createBuilder("¥").setTextSize(ScreenUtils.dip2px(this@JoinVipActivity2,12f)).append(productBean?.vipPrice!!).setTextSize(ScreenUtils.dip2px(this@JoinVipActivity2,18f)).create()

            },
            error = {
                toast(this@JoinVipActivity2, it.message)

            }
        )

        // Runs after initView because the card listeners are set through mAdapter, and the safe
        // calls would skip them if the adapter were still null.
        initListener()
    }

    private fun initView() {
        StatusBarUtil.setDarkMode(this)

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@JoinVipActivity2)
            itemDecoration = CardItemDecoration(166f, false)
            addItemDecoration(itemDecoration!!)
            mAdapter = VipCardAdapter(list)
            adapter = mAdapter


        }

    }

    private fun initListener() {
        findViewById<TitleBar>(R.id.titleBar).leftView.setOnClickListener {
            StatUtil.INSTANCE.onEvent("confirmorder_return_button")
            finish()
        }

        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            StatUtil.INSTANCE.onEvent("confirmorder_button")
            httpPost("/business-user/v1/tribe/user/queryUserInfo", hashMapOf(), UserBean::class.java,  success = {
                val userData = it?.data
                if (userData != null && userData.vipLevel == 0){

                    httpPost("/business-user/v1/tribe/user/queryOrderAddress", clazz = QueryOrderAddressBean::class.java, success = {
                        if(it == null || it.data == null || it.data.yesnoAddress != 1) {
                            AddressSelectionActivity.start(this, 1, userData.vipOrderId)
                        } else {
                            // An orderId passed in the launching intent is paid as it is;
                            // otherwise a new order is created first.
                            val orderId = intent.getStringExtra("orderId")
                            if (TextUtils.isEmpty(orderId)){
                                wxPay()
                            }else{
                                wxPayHasOrderId(orderId)
                            }


                        }
                    }, error = {
                        showErrorDialog(this@JoinVipActivity2, it.message.toString(), 2000)
                    }

                )

                }else{
                    wxPay()
                }
            }, error = {
                toast(this, it.message)
            }
            )
        }
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            StatUtil.INSTANCE.onEvent("confirmorder_card_button","position",list[position].cardPos)
            exchangeItem(position)
        }

        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when(view.id) {
                // Tapping the arrow or the view text inside a card also brings that card forward,
                // but without the stat event.
                R.id.img_arrow,R.id.tv_view->{
                    exchangeItem(position)
                }
            }
        }
    }

    /**
     * Asks the server to sign a WeChat payment for the order, then copies each returned field into
     * a PayReq and hands it to the WeChat app; extData carries the orderId and buy type with the
     * request.
     */
    fun wxPayHasOrderId(orderId:String?){
        val msgApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER")
        var map = hashMapOf<String,Any?>()
        map["orderId"] = orderId
        httpPost(
            "/business-financial/v1/tribe/pay/wxPay",
            map,
            WxPayBean::class.java,
            success = {
                val request = PayReq()
                request.appId = it?.data?.appid
                request.prepayId = it?.data?.prepayid
                request.partnerId = it?.data?.partnerid
                request.nonceStr = it?.data?.noncestr
                request.timeStamp = it?.data?.timestamp
                request.packageValue = it?.data?.pack
                request.sign = it?.data?.sign
                request.extData = "{orderId:"+orderId+",buyType:vipBuy}"
                msgApi.sendReq(request)
            },
            error = {
                toast(this@JoinVipActivity2, it.message)
            })

    }

    fun wxPay(){
        val msgApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER")

        // 执行支付逻辑
        val params = hashMapOf(
            "goodsId" to (productBean ?: return).id.toString(),
            "isBuyVip" to "1",
            "goodsCount" to 1.toString()
        )



        httpPost(
            "/business-order/v1/tribe/order/createOrder",
            params,
            CreateOrderBean::class.java,
            success = {
                wxPayHasOrderId(it!!.data.orderId)
            },
            error = {
                toast(this@JoinVipActivity2, it.message)
            })

    }

    // 折叠所有item
    private fun collapseAllItem(){
        // The decoration is replaced instead of changed in place, so the list lays out again with
        // every card overlapped by 166dp.
        findViewById<RecyclerView>(R.id.recyclerView).removeItemDecoration(itemDecoration!!)
        itemDecoration = CardItemDecoration(166f, allCollapse = true)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration!!)

    }

    // 展开最后一个
    private fun expendLastItem(){
        // Marks the bottom card expanded and puts back the decoration that leaves the last card
        // uncovered.
        list[list.lastIndex].isExpend = true
        findViewById<RecyclerView>(R.id.recyclerView).removeItemDecoration(itemDecoration!!)
        itemDecoration = CardItemDecoration(166f, allCollapse = false)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration!!)
    }

    private fun exchangeItem(position: Int) {
        // 更新展开 折叠状态
        for (i in list.indices) {
            list[i].isExpend = i == position
        }
        // Example with four cards: a tap on position 1 animates card "2" to index 3, and the swap
        // then puts card "4" at index 1.
        mAdapter?.notifyItemMoved(position, list.lastIndex)
        Collections.swap(list, position, list.size - 1)
        mAdapter?.list = list
        Handler().postDelayed({
            // The full refresh 250ms later redraws every card with its new expanded flag once the
            // move animation has run.
            mAdapter?.notifyDataSetChanged()
        }, 250)
    }

    private fun initCardData() {
        list.add(VipCardBean("1", R.mipmap.cloud_img_vip_card1,false))
        list.add(VipCardBean("2",R.mipmap.cloud_img_vip_card2,false))
        list.add(VipCardBean("3",R.mipmap.cloud_img_vip_card3,false))
        // The fourth card starts expanded, matching its place at the bottom of the stack.
        list.add(VipCardBean("4",R.mipmap.cloud_img_vip_card4,true))
    }



    inner class CardItemDecoration(
        var itemOffset: Float,
        var allCollapse: Boolean = false
    ) :
        RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            // A negative bottom offset pulls the next card up over this one. In collapsed mode
            // every card, including the last, loses 166dp.
            if (allCollapse) {
                outRect.bottom = -AutoSizeUtils.dp2px(this@JoinVipActivity2,166f)
            } else {
                // Every card except the last is overlapped by itemOffset dp, so only the bottom
                // card shows in full.
                if (parent.getChildAdapterPosition(view) != list.size - 1) {
                    outRect.bottom = -AutoSizeUtils.dp2px(this@JoinVipActivity2,itemOffset)
                }
            }
        }
    }
}
