/*
 * Checks orders across the list tabs, the detail screen and the WeChat pay result page. Orders are
 * created on the server and moved between statuses, then the screens are checked for the matching
 * rows, labels and buttons. Cancelling or confirming receipt reloads the screens over RxBus, so
 * the tests wait for the new state rather than assume it. Every screen or listener subscribed to
 * the default RxBus is unregistered before its test ends.
 */
package com.zensara.ytbl

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.rxbus.RxBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.zensara.ytbl.activity.AddressSelectionActivity
import com.zensara.ytbl.activity.MallOrderActivity
import com.zensara.ytbl.activity.OrderDetailActivity
import com.zensara.ytbl.activity.OrderListActivity
import com.zensara.ytbl.activity.TabActivity
import com.zensara.ytbl.bean.MallDetailBean
import com.zensara.ytbl.fragment.OrderListFragment
import com.zensara.ytbl.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Order list and order detail, and the pay result WeChat hands to WXPayEntryActivity. */
class OrderTest : PayTest() {

    /**
     * The Robolectric application, used both to build intents and to read started activities.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Consumes the next started activity and checks it is a dial of the service number, not a
     * direct call.
     */
    private fun expectDial() = shadowOf(app).nextStartedActivity.let {
        assertEquals(Intent.ACTION_DIAL to "tel:4000000000", it.action to it.dataString)
    }

    @Test
    fun orderTabsListByStatusAndRowButtonsAct() {
        login()
        saveAddress()
        val unpaid = createOrder("1001")
        // Status 3 puts an order under tab 3 with a confirm-receipt button; status 4 below lands
        // in tab 4.
        val delivered = createOrder("1002").also { server.setOrderStatus(it, 3) }
        createOrder("1003").also { server.setOrderStatus(it, 4) }

        val orders = launch(OrderListActivity::class.java)
        // Each of the five tabs is an OrderListFragment, and index i below is tab i.
        val tabs = orders.mFragments.map { it as OrderListFragment }
        val lists = tabs.map { it.requireView().findViewById<RecyclerView>(R.id.recyclerView) }
        // The adapter's data holds real orders only; an empty view, if shown, is an extra adapter
        // row.
        fun rows(tab: Int) = (lists[tab].adapter!! as OrderListFragment.OrderAdapter).data
        fun ids(tab: Int) = rows(tab).map { it.id }
        // Tab 0 lists all three orders, tabs 1, 3 and 4 one each, and tab 2 none.
        waitUntil("five tabs loaded") { ids(0).size == 3 && ids(1).size == 1 && ids(3).size == 1 && ids(4).size == 1 }
        // A failed refresh ends and says why.
        val refresh = tabs[1].requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // After the offline refresh ends, the rows loaded earlier remain, as the next two asserts
        // show.
        offline { assertTrue(refresh.atRest().autoRefresh()) }
        refresh.atRest()
        assertEquals(listOf(unpaid), ids(1))
        assertEquals(listOf(delivered), ids(3))
        // nothing is shipping: the empty view is the only row
        assertTrue(rows(2).isEmpty() && lists[2].adapter!!.itemCount == 1)
        val unpaidRow = lists[1].row(0)
        // An unpaid row offers both cancel and pay.
        assertEquals("取消订单" to "去付款", unpaidRow.text(R.id.tip_text) to unpaidRow.text(R.id.btn_pay))
        assertEquals("待付款" to "¥59.90", unpaidRow.text(R.id.tv_status_text) to unpaidRow.text(R.id.tv_product_pay_price))
        // A delivered row hides the left button and offers only confirm receipt.
        assertTrue(!lists[3].row(0).shown(R.id.tip_text) && lists[3].row(0).text(R.id.btn_pay) == "确认收货")
        assertEquals("再次购买", lists[4].row(0).text(R.id.tip_text))

        lists[1].row(0).performClick()
        val detail = expectStarted(OrderDetailActivity::class.java)
        // A row tap opens the detail with type "normal" and the order id.
        assertEquals("normal" to unpaid, detail.getStringExtra("type") to detail.getStringExtra("orderId"))

        unpaidRow.findViewById<View>(R.id.btn_pay).performClick()
        // The row's pay button skips the detail and sends a PayReq at once.
        expectPayReq(unpaid, "goodBuy")

        unpaidRow.findViewById<View>(R.id.tip_text).performClick()
        waitToast("订单已取消")
        // RxBus 600 reloads every tab
        waitUntil("cancelled order left 待付款") { ids(1).isEmpty() }
        lists[3].row(0).findViewById<View>(R.id.btn_pay).performClick()
        waitToast("确认收货成功")
        // Confirming moves the order from tab 3 to tab 4, so tab 4 then holds two orders.
        waitUntil("confirmed order under 已完成") { ids(4).size == 2 && ids(3).isEmpty() }
        // The cancelled order stays in the all-orders tab with its new status; its row is found by
        // id because the order of rows is not fixed here.
        assertEquals("已取消", lists[0].row(ids(0).indexOf(unpaid)).text(R.id.tv_status_text))

        lists[4].row(0).findViewById<View>(R.id.tip_text).performClick()
        val buyAgain = expectStarted(MallOrderActivity::class.java)
        // Buy again hands MallOrderActivity the goods as a serialized MallDetailBean.DataBean,
        // here goods 1003.
        assertEquals("1003", (buyAgain.getSerializableExtra("bean") as MallDetailBean.DataBean).id)
        // RxBus.getDefault() is shared by the whole process, so the fragments are unsubscribed to
        // keep later tests from reaching them.
        tabs.forEach { RxBus.getDefault().unregister(it) }
    }

    /** With the extras OrderDetailActivity.start puts. */
    private fun openDetail(type: String, orderId: String?) = launch(
        OrderDetailActivity::class.java,
        Intent(app, OrderDetailActivity::class.java).putExtra("type", type).putExtra("orderId", orderId).putExtra("orderType", 1)
    )

    @Test
    fun orderDetailShowsTheOrderAndActsByStatus() {
        login()
        saveAddress()
        // Two units of goods 1002, so the detail shows "x2" and a payment of 176.00.
        val unpaid = createOrder("1002", 2)
        val screen = openDetail(OrderDetailActivity.TYPE_HOME, unpaid)
        waitUntil("order detail") { screen.text(R.id.tv_order_status) == "待付款" }
        assertEquals("冷榨山茶油 1L" to "x2", screen.text(R.id.tv_product_name) to screen.text(R.id.tv_product_number))
        assertEquals("张三 13800000000", screen.text(R.id.tv_contacts))
        assertEquals("浙江省杭州市西湖区文三路1号", screen.text(R.id.tv_delivery_address))
        assertEquals("176.00" to unpaid, screen.text(R.id.tv_payment) to screen.text(R.id.tv_order_id))
        // Unpaid: the left button cancels and the right one pays.
        assertEquals("取消订单" to "去付款", screen.text(R.id.tv_left) to screen.text(R.id.tv_right))

        screen.view(R.id.tv_right).performClick()
        expectPayReq(unpaid, "goodBuy")
        screen.view(R.id.tv_tel_action).performClick()
        expectDial()
        screen.view(R.id.tv_left).performClick()
        waitToast("订单已取消")
        waitUntil("reloaded as cancelled") { screen.text(R.id.tv_order_status) == "已取消" }
        // A cancelled order shows neither action button.
        assertTrue(!screen.shown(R.id.tv_left) && !screen.shown(R.id.tv_right))
        // the home type goes back to the mine tab
        screen.onBackPressed()
        // Leaving a detail opened with TYPE_HOME starts TabActivity at position 3.
        assertEquals(3, expectStarted(TabActivity::class.java).getIntExtra("position", 0))
        RxBus.getDefault().unregister(screen)

        // delivered: confirm receipt, then buy again
        val delivered = createOrder("1003").also { server.setOrderStatus(it, 3) }
        // TYPE_NORMAL, so leaving this screen does not route to the tabs.
        val second = openDetail(OrderDetailActivity.TYPE_NORMAL, delivered)
        waitUntil("delivered order") { second.text(R.id.tv_right) == "确认收货" }
        // A delivered order has no left button.
        assertTrue(!second.shown(R.id.tv_left))
        second.view(R.id.tv_right).performClick()
        waitToast("确认收货成功")
        // After confirmation the screen reloads as done, and the left button comes back as buy
        // again.
        waitUntil("reloaded as done") { second.text(R.id.tv_order_status) == "已完成" && second.text(R.id.tv_left) == "再次购买" && second.shown(R.id.tv_left) }
        // each load keeps one bus subscription, not one more
        val subscriptions = RxBus::class.java.getDeclaredField("subscriptions").apply { isAccessible = true }.get(RxBus.getDefault()) as List<*>
        // Each entry's private subscriber is compared by identity with this screen; two loads must
        // still leave exactly one.
        assertEquals(1, subscriptions.count { s -> s!!.javaClass.getDeclaredField("subscriber").apply { isAccessible = true }.get(s) === second })
        second.view(R.id.tv_left).performClick()
        assertEquals("1003", (expectStarted(MallOrderActivity::class.java).getSerializableExtra("bean") as MallDetailBean.DataBean).id)
        RxBus.getDefault().unregister(second)

        // no order id: the error view
        val error = openDetail(OrderDetailActivity.TYPE_NORMAL, null)
        // With no order id, only the error view is shown and the content is hidden.
        assertTrue(error.shown(R.id.cl_error) && !error.shown(R.id.cl_content))
    }

    /**
     * Delivers a WeChat pay result straight to onResp, as the WeChat SDK would after paying.
     */
    private fun payResult(errCode: Int, orderId: String, buyType: String): WXPayEntryActivity {
        val screen = launch(WXPayEntryActivity::class.java)
        screen.onResp(PayResp().apply {
            this.errCode = errCode
            // extData uses the same unquoted form that expectPayReq checks on the way out.
            extData = "{orderId:$orderId,buyType:$buyType}"
        })
        return screen
    }

    @Test
    fun payResultFailedRetriesAndSucceeds() {
        login()
        saveAddress()
        // A null goods id makes a membership order.
        val vipOrder = createOrder(null)
        val events = mutableListOf<Int>()
        // A fresh object is the subscription key, so unregistering it below removes only this
        // listener.
        val listener = Any()
        RxBus.getDefault().subscribe(listener, object : RxBus.Callback<Int>() {
            override fun onEvent(t: Int?) {
                events.add(t!!)
            }
        })

        val failed = payResult(BaseResp.ErrCode.ERR_USER_CANCEL, vipOrder, "vipBuy")
        assertEquals("订单未支付成功～", failed.text(R.id.tv_result))
        // A failed payment offers back, retry and contact, and hides the continue action.
        assertTrue(failed.shown(R.id.tv_left) && failed.shown(R.id.tv_right) && failed.shown(R.id.tv_contact) && !failed.shown(R.id.tv_action))
        failed.view(R.id.tv_right).performClick()
        // Retry sends a new PayReq for the same order and buy type.
        expectPayReq(vipOrder, "vipBuy")
        failed.view(R.id.tv_contact).performClick()
        expectDial()
        failed.view(R.id.tv_left).performClick()
        // The left button closes the result page.
        assertTrue(failed.isFinishing)

        // The order is marked paid on the server before the success result is delivered.
        server.markPaid(vipOrder)
        val paid = payResult(BaseResp.ErrCode.ERR_OK, vipOrder, "vipBuy")
        // A paid membership posts 300 on RxBus, and only that.
        waitUntil("RxBus 300") { events == listOf(300) }
        assertEquals("订单提交成功", paid.text(R.id.tv_result))
        assertTrue(paid.shown(R.id.tv_action) && !paid.shown(R.id.tv_right))
        // the back arrow is hidden here, and so the back key keeps the page open
        paid.onBackPressed()
        assertTrue(!paid.isFinishing)
        paid.view(R.id.tv_action).performClick()
        val address = expectStarted(AddressSelectionActivity::class.java)
        // For a paid membership, continuing opens address selection with path 1 and the order id.
        assertEquals(1 to vipOrder, address.getIntExtra("path", 0) to address.getStringExtra("orderId"))

        val goodsOrder = createOrder("1004")
        server.markPaid(goodsOrder)
        payResult(BaseResp.ErrCode.ERR_OK, goodsOrder, "goodBuy")
        // A paid goods order posts 200, after the earlier 300.
        waitUntil("RxBus 200") { events == listOf(300, 200) }
        val detail = expectStarted(OrderDetailActivity::class.java)
        // The goods order opens in its detail with type "home".
        assertEquals("home" to goodsOrder, detail.getStringExtra("type") to detail.getStringExtra("orderId"))
        RxBus.getDefault().unregister(listener)
    }
}
