/*
 * Covers buying goods: the mall list pages and refreshes through SmartRefreshLayout. A tapped row
 * opens the goods detail, and buying leads to the order page. There the count and total are edited
 * before a PayReq goes to WeChat. openMall waits for the first page before any row is touched.
 * pagingAndRefusedPurchases places an order first, so the per-user limit is already used when its
 * row is tapped.
 */
package com.zensara.ytbl

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zensara.ytbl.activity.JoinVipActivity2
import com.zensara.ytbl.activity.MallActivity
import com.zensara.ytbl.activity.MallDetailActivity
import com.zensara.ytbl.activity.MallOrderActivity
import com.zensara.ytbl.dialog.BuyVipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The mall list, the goods detail and the order page. */
class MallTest : PayTest() {

    /**
     * The first page is complete once the adapter holds 10 rows; every row lookup in the tests
     * relies on that wait.
     */
    private fun openMall(): Pair<MallActivity, RecyclerView> {
        val mall = launch(MallActivity::class.java)
        val list = mall.findViewById<RecyclerView>(R.id.rv_mall)
        waitUntil("mall page 1") { list.adapter!!.itemCount == 10 }
        // the goods image is handed to Glide
        assertNotNull(list.row(0).findViewById<ImageView>(R.id.iv_goods).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
        return mall to list
    }

    @Test
    fun tapGoodsThenBuyAndPayForTheOrder() {
        val user = login()
        saveAddress()
        val (_, list) = openMall()
        list.row(0).performClick()
        val detailIntent = expectStarted(MallDetailActivity::class.java)
        // Row 0 carries goods id "1001" in the "id" extra.
        assertEquals("1001", detailIntent.getStringExtra("id"))

        val detail = launch(MallDetailActivity::class.java, detailIntent)
        waitUntil("goods detail") { detail.text(R.id.tv_title) == "有机五常大米 5kg" }
        // The spec line gets its label prefix, while the price is shown bare.
        assertEquals("产品规格：5kg/袋" to "59.90", detail.text(R.id.tv_spec) to detail.text(R.id.tv_price))
        // Unlike tv_price, this price keeps the currency sign and two decimals.
        assertEquals("¥79.00", detail.text(R.id.tv_ec_priceStr))
        // The description HTML goes to the WebView through loadDataWithBaseURL, so the shadow's
        // last call holds the page.
        val page = shadowOf(detail.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data
        assertTrue(page, page.contains("<body><p>东北五常产区，当季新米。</p></body>"))
        detail.view(R.id.tv_buy).performClick()

        // Pay before the address has come asks for it again. The toBuy reply must arrive before going offline.
        val orderIntent = expectStarted(MallOrderActivity::class.java)
        // The launch happens offline, so the first pay click below is what fetches the address.
        val order = offline { launch(MallOrderActivity::class.java, orderIntent) }
        order.view(R.id.tv_pay).performClick()
        waitUntil("saved address") { order.text(R.id.tv_address) == "浙江省杭州市西湖区文三路1号" }
        assertEquals("张三", order.text(R.id.tv_name))
        // Decreasing from 1 keeps the count at 1, and the total stays one unit, 59.90.
        order.view(R.id.tv_number_less).performClick()
        assertEquals("1" to "¥59.90", order.text(R.id.tv_number) to order.text(R.id.tv_total_money))
        repeat(2) { order.view(R.id.tv_number_add).performClick() }
        // Three units at 59.90 each give 179.70.
        assertEquals("3" to "¥179.70", order.text(R.id.tv_number) to order.text(R.id.tv_total_money))

        order.view(R.id.tv_pay).performClick()
        // The order id is unknown until the server creates it, so the test polls for it before
        // checking the PayReq.
        waitUntil("order created") { server.lastOrderId(user.userId) != null }
        expectPayReq(server.lastOrderId(user.userId)!!, "goodBuy")
    }

    @Test
    fun pagingAndRefusedPurchases() {
        login()
        saveAddress()
        // This order uses up the one-per-user limit on 1010 before the mall is opened.
        createOrder("1010")
        val (mall, list) = openMall()
        val refresh = mall.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // A failed load-more ends, and the next one asks for the same page.
        offline { assertTrue(refresh.atRest().autoLoadMore()) }
        // After the offline attempt, the retry loads page 2, which appends 2 rows to make 12.
        assertTrue(refresh.atRest().autoLoadMore())
        waitUntil("mall page 2 appended") { list.adapter!!.itemCount == 12 }
        // Earlier toasts are cleared, so the wait below can only match the toast from this third
        // load.
        ShadowToast.reset()
        assertTrue(refresh.atRest().autoLoadMore())
        waitToast("没有更多数据了")

        // 1010 is limited to one per user (30035), 1012 is sold out (30034): the server's text is shown.
        list.row(9).performClick()
        waitToast("该商品每人限购1件")
        list.row(11).performClick()
        waitToast("商品已售罄")
        // 1011 is for members only (30036): the membership offer leads to JoinVipActivity2.
        list.row(10).performClick()
        var offer: BuyVipDialog? = null
        waitUntil("membership offer") {
            // The offer is looked up by the tag MallDetailActivity's class name and polled, since
            // it appears only after the server's refusal.
            offer = mall.supportFragmentManager.findFragmentByTag(MallDetailActivity::class.java.name) as BuyVipDialog?
            offer != null
        }
        offer!!.requireView().findViewById<View>(R.id.tv_buy_vip).performClick()
        expectStarted(JoinVipActivity2::class.java)
        // Refused purchases leave the list untouched at 12 rows.
        assertEquals(12, list.adapter!!.itemCount)

        assertTrue(refresh.atRest().autoRefresh())
        // A refresh replaces the list with page 1 again, dropping the appended rows.
        waitUntil("refresh back to page 1") { list.adapter!!.itemCount == 10 }
    }
}
