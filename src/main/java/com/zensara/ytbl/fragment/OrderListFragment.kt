/*
 * Shows the orders of one status as a paged, pull-to-refresh list and lets each row cancel, pay
 * for, confirm or re-buy its order. newInstance stores the status filter in the arguments.
 * processUI wires the refresh layout, the adapter and the click handlers, then starts a refresh
 * that runs loadData, which fills mData a page at a time. Row buttons lead to upDateOrder, a
 * WeChat pay request, or the detail lookup followed by mallProductDetail. A successful status
 * change posts 600 on RxBus, and each subscribed instance reloads from page one when it receives
 * 200, 300 or 600.
 */
package com.zensara.ytbl.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.flyco.tablayout.widget.MsgView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zensara.ytbl.R
import com.zensara.ytbl.activity.JoinVipActivity2
import com.zensara.ytbl.activity.MallOrderActivity
import com.zensara.ytbl.activity.OrderDetailActivity
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.base.BaseFragment
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.bean.MallDetailBean
import com.zensara.ytbl.bean.OrderListBean
import com.zensara.ytbl.bean.WxPayBean
import com.zensara.ytbl.dialog.BuyVipDialog
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.dp2px
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.setBgRadius
import com.zensara.ytbl.util.setImage
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.visible
import kotlinx.android.synthetic.main.cloud_fragment_order_list.*

class OrderListFragment : BaseFragment() {


    companion object {
        /**
         * The status goes into the arguments bundle under "status", which is the key loadData
         * reads it from.
         */
        fun newInstance(status: Int): OrderListFragment {
            val args = Bundle()
            args.putInt("status", status)
            val fragment = OrderListFragment()
            fragment.arguments = args
            return fragment
        }
    }
    // Created in processUI, so it stays null until the view is set up; the safe calls skip
    // notifying before that.
    private var mAdapter: OrderAdapter? = null
    // One-based page cursor: refresh resets it to 1, load-more increments it before requesting.
    private var mPageNo: Int = 1
    // Sent as pageSize on every request; it is never changed.
    private var mPageSize: Int = 30
    // Handed to the adapter; loadData clears and appends to this same list in place, then calls
    // notifyDataSetChanged.
    private var mData: MutableList<OrderListBean.DataBean.ListBean> = mutableListOf()


    override fun getLayoutResOrView(): Any {
        return R.layout.cloud_fragment_order_list
    }

    override fun processUI() {

        // With no more data, the footer does not follow the last item.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false)

        // Load-more cannot fire while the list is shorter than the screen, so a short first page
        // does not trigger a request for page 2.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is advanced before the request, and the error branch of loadData
                // steps it back.
                mPageNo++
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Page 1 makes loadData clear the old rows before adding the new ones.
                mPageNo = 1
                loadData()
            }
        })

        mAdapter = OrderAdapter(mData)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mAdapter
        mAdapter?.bindToRecyclerView(recyclerView)
        mAdapter?.setEmptyView(R.layout.cloud_layout_empty)
        // Tapping a row opens the detail screen for a result.
        mAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
            val order = adapter?.getItem(i) as OrderListBean.DataBean.ListBean

            // The flag is the inverse of yesnoVip: yesnoVip 1 gives invite 0, and any other value
            // gives 1.
            val invite = if (order.yesnoVip.toInt() == 1) 0 else 1
            OrderDetailActivity.startForResult(
                activity!!,
                "normal", order.id, invite
            )
        }
        mAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val order = adapter.getItem(i) as OrderListBean.DataBean.ListBean
                // tip_text and btn_pay share one handler; both the view id and the order status
                // decide the action.
                if (view.id == R.id.tip_text) {
                    // Status 0 (awaiting payment): tip_text cancels the order by setting its
                    // status to 5.
                    if (order.status?.toInt() == 0) {
                        upDateOrder(order, 5)
                        return
                    }
                    // Status 4: the goods detail is fetched first, because mallProductDetail needs
                    // it to open the order screen.
                    if (order.status?.toInt() == 4) {//再次购买
                        val params = HashMap<String, String>()
                        params["id"] = order.goodsId
                        httpPost(
                            "/business-product/v1/tribe/goods/ignoreSign/mall/detail",
                            params,
                            MallDetailBean::class.java,

                            success = { it ->
                                mallProductDetail(order, it?.data)
                            },
                            error = {
                                toast(
                                    this@OrderListFragment,
                                    it.message
                                )
                            }
                        )
                    }
                } else if (view.id == R.id.btn_pay) {
                    if (order.status?.toInt() == 0) { // 去付款
                        // The API object is created before the request so the success lambda can
                        // send the pay request to WeChat.
                        val api = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER")
                        val params = HashMap<String, String>()
                        params["orderId"] = order.id
                        httpPost(
                            "/business-financial/v1/tribe/pay/wxPay",
                            params,
                            WxPayBean::class.java,

                            success = { it ->
                                //调起支付
                                val req = PayReq()

                                req.appId = it?.data?.appid
                                req.prepayId = it?.data?.prepayid
                                req.partnerId = it?.data?.partnerid;
                                req.nonceStr = it?.data?.noncestr;
                                req.timeStamp = it?.data?.timestamp.toString();
                                req.packageValue = it?.data?.pack;
                                req.sign = it?.data?.sign;
                                val yesnoVip = order.yesnoVip
                                if (yesnoVip.toInt() == 1) {
                                    // extData carries the order id and buy type with the request;
                                    // a yesnoVip other than 0 or 1 leaves it unset.
                                    req.extData = "{orderId:${order.id},buyType:vipBuy}"
                                } else if (yesnoVip.toInt() == 0) {
                                    req.extData = "{orderId:${order.id},buyType:goodBuy}"
                                }

                                api?.sendReq(req)
                            },
                            error = {
                                toast(
                                    this@OrderListFragment,
                                    it.message
                                )
                            }
                        )
                    } else if (order.status?.toInt() == 3) { // 确认收货
                        // Status 3 (shipped): btn_pay confirms receipt by setting the status to 4.
                        upDateOrder(order, 4)
                    }
                }
            }

        })
        // Runs onRefresh, so the first page loads as soon as the UI is set up.
        refreshLayout.autoRefresh()
        // The fragment is the subscriber tag, so the subscription is tied to this instance.
        RxBus.getDefault().subscribe(this, object : RxBus.Callback<Int>() {
            override fun onEvent(event: Int?) {
                // 600 is what upDateOrder posts, so a cancel or a receipt confirmation reloads the
                // list; other event values are ignored.
                if (event == 200 || event == 300 || event == 600) {//刷新列表
                    refreshLayout.autoRefresh()
                }
            }
        })

    }

    // Serves both refresh and load-more: the page is chosen by mPageNo, and the success path
    // decides whether to replace or append.
    private fun loadData() {
        val status = arguments?.getInt("status")
        val params = HashMap<String, String>()
        params["pageNo"] = mPageNo.toString()
        params["pageSize"] = mPageSize.toString()
        // The status filter comes from newInstance; each tab instance queries only its own status.
        params["status"] = status.toString()
        httpPost(
            "/business-order/v1/tribe/order/orderList",
            params,
            OrderListBean::class.java,

            success = {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                val list = it!!.data.list
                if (mPageNo == 1) {
                    // Clearing only on page 1 makes a refresh replace the rows while load-more
                    // appends.
                    mData.clear()
                }
                if (mPageNo == it.data.pages.toInt()) {
                    // Reaching the last page disables further load-more; for example, with pages =
                    // 3, the third page shows the no-more-data footer.
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
                mData.addAll(list)
                mAdapter?.notifyDataSetChanged()
            },
            error = {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                // A failed load-more asks for the same page next time.
                if (mPageNo > 1) mPageNo--
                toast(this@OrderListFragment, it.message)
            }
        )
    }

    // Binds one order row, using the status to choose which of the two action views show and what
    // they read.
    class OrderAdapter(var list: List<OrderListBean.DataBean.ListBean>) :
        BaseQuickAdapter<OrderListBean.DataBean.ListBean, BaseViewHolder>(
            R.layout.cloud_item_order_list,
            list
        ) {
        /**
         * Child click listeners are added on every bind, so the fragment's child-click handler
         * receives taps on tip_text and btn_pay.
         */
        override fun convert(helper: BaseViewHolder?, item: OrderListBean.DataBean.ListBean?) {
            val rightText: MsgView? = helper?.getView<MsgView>(R.id.tip_text)
            val btnPay: TextView? = helper?.getView<TextView>(R.id.btn_pay)
            // A missing status maps to null, which matches no branch below and leaves the status
            // label empty.
            val orderStatus = if (item?.status != null) item?.status?.toInt() else null
            var orderStateName = ""
            // Visibility follows the actions the click handler accepts: 0 shows both views, 3 only
            // btn_pay, 4 only tip_text, and 1, 2, 5 and 6 show neither.
            when (orderStatus) {
                0 -> {
                    rightText?.visible()
                    btnPay?.visible()
                    rightText?.setText("取消订单")
                    btnPay?.setText("去付款")
                    orderStateName = "待付款"
                }
                1 -> {
                    rightText?.gone()
                    btnPay?.gone()
                    orderStateName = "待审核"
                }
                2 -> {
                    rightText?.gone()
                    btnPay?.gone()
                    orderStateName = "发货中"
                }
                3 -> {
                    rightText?.gone()
                    btnPay?.visible()
                    btnPay?.setText("确认收货")
                    orderStateName = "待确认收货"
                }
                4 -> {
                    rightText?.visible()
                    btnPay?.gone()
                    rightText?.setText("再次购买")
                    // Status 4 gives tip_text a fixed 72 by 28 dp size, set in pixels through new
                    // constraint params.
                    val width = dp2px(mContext, 72)
                    val height = dp2px(mContext, 28)
                    val layoutParams = ConstraintLayout.LayoutParams(width, height)
                    // The new params align tip_text to the item-count text's baseline and end it
                    // at btn_pay's left edge.
                    layoutParams?.baselineToBaseline = R.id.tv_product_number_desc
                    layoutParams?.rightToLeft = R.id.btn_pay
                    layoutParams?.rightMargin = 0
                    rightText?.layoutParams = layoutParams
                    orderStateName = "已完成"
                }
                5 -> {
                    rightText?.gone()
                    btnPay?.gone()
                    orderStateName = "已取消"
                }
                6 -> {
                    rightText?.gone()
                    btnPay?.gone()
                    orderStateName = "拒收已退"
                }
            }
            // Price text appears twice: plain in tv_product_price and with a yuan sign in
            // tv_product_pay_price.
            helper?.setText(R.id.tv_date, item?.createTime)
                ?.setText(R.id.tv_status_text, orderStateName)
                ?.setText(R.id.tv_product_desc, item?.name)
                ?.setText(R.id.tv_product_price, item?.payAmount)
                ?.setText(R.id.tv_product_number, "x${item?.num}")
                ?.setText(R.id.tv_product_number_desc, "${item?.num}件商品")
                ?.setText(R.id.tv_product_pay_price, "¥${item?.payAmount}")
                ?.addOnClickListener(R.id.tip_text)
                ?.addOnClickListener(R.id.btn_pay)

            val image = helper?.getView<ImageView>(R.id.iv_product_pic)
            // Rounds the image corners to 5 dp before the picture is loaded into it.
            image?.apply { setBgRadius(this, dp2px(mContext!!, 5)) }
            image?.apply { setImage(this, item?.image) }
        }

    }

    // Checks through toBuy whether the goods may be bought again, and opens the mall order screen
    // with the detail fetched earlier when they can.
    internal fun mallProductDetail(order: OrderListBean.DataBean.ListBean?, productDetail: MallDetailBean.DataBean?) {//商品再次购买
        val params = HashMap<String, String>()
        // The goods id comes from the order, not from productDetail.
        params["goodsId"] = order?.goodsId!!
        httpPost(
            "/business-order/v1/tribe/order/toBuy",
            params,
            BaseDto::class.java,
            {
                // result codes other than 200
                when (it.code) {
                    // This first lambda handles result codes other than 200; 30034 and 30035 show
                    // the server's error text.
                    30034, 30035 -> toast(
                        this@OrderListFragment,
                        it.error_txt
                    )
                    // 30036 offers the VIP dialog, whose action opens JoinVipActivity2.
                    30036 -> {//vip
                        BuyVipDialog(
                            {
                                startActivity(
                                    Intent(
                                        activity,
                                        JoinVipActivity2::class.java
                                    )
                                )
                            }
                        )
                            .showNow((activity as BaseActivity).supportFragmentManager, OrderListFragment::class.java.name);
                    }
                }
            },
            {
                // The order screen opens only when the earlier detail request returned data.
                if (productDetail != null) MallOrderActivity.start(
                    activity as BaseActivity,
                    productDetail
                )
            },
            {
                toast(
                    this@OrderListFragment,
                    it.message
                )
            }
        )
    }

    // Sets an order's status on the server; flag 5 cancels and flag 4 confirms receipt, matching
    // the toasts in the success branch.
    internal fun upDateOrder(order: OrderListBean.DataBean.ListBean?, flag: Int) {
        val params = HashMap<String, String>()
        params["id"] = order!!.id
        // The new status is sent as a string, like every other parameter.
        params["status"] = flag.toString()
        httpPost(
            "/business-order/v1/tribe/order/updateOrderStatus",
            params,
            BaseDto::class.java,

            success = {
                if (flag == 5) toast(
                    this@OrderListFragment,
                    "订单已取消"
                ) else if (flag == 4) toast(
                    this@OrderListFragment,
                    "确认收货成功"
                )
                RxBus.getDefault().post(600)
            },
            error = {
                toast(
                    this@OrderListFragment,
                    it.message
                )
            }
        )
    }


}
