/*
 * Tests the membership pages on top of PayTest's helpers (saveAddress, createOrder, expectPayReq).
 * The purchase pages share one pattern: a user without a saved address is first sent to
 * AddressSelectionActivity with path 1 and any order id. After saveAddress, the same button
 * creates or reuses an order, and a pay request of type vipBuy follows. Other tests cover the
 * swapping card list, the invitee tabs in VipCenterActivity with their refresh and paging, and the
 * black-box page. That page shows a masked phone number and lets a level-1 user pay without an
 * address.
 */
package com.zensara.ytbl

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zensara.ytbl.activity.AddressSelectionActivity
import com.zensara.ytbl.activity.CloudBlackBoxActivity
import com.zensara.ytbl.activity.JoinVipActivity
import com.zensara.ytbl.activity.JoinVipActivity2
import com.zensara.ytbl.activity.VipCenterActivity
import com.zensara.ytbl.adapter.VipCardAdapter
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.bean.UserBean
import com.zensara.ytbl.fragment.VIPFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Buying the membership, my members and the black box. */
class VipTest : PayTest() {

    /**
     * Both extras are compared as one pair so that a failure shows path and orderId together; null
     * is expected when no order exists yet.
     */
    private fun expectAddressPage(orderId: String?) {
        val intent = expectStarted(AddressSelectionActivity::class.java)
        assertEquals(1 to orderId, intent.getIntExtra("path", 0) to intent.getStringExtra("orderId"))
    }

    @Test
    fun joinVipShowsTheProductAndPaysOnceThereIsAnAddress() {
        val user = login()
        val screen = launch(JoinVipActivity::class.java)
        waitUntil("membership product") { screen.text(R.id.tv_product_name) == "部落会员礼包" }
        assertEquals("199.00" to "会员原价:399.00元", screen.text(R.id.tv_price) to screen.text(R.id.tv_total_price))
        assertEquals("市场价" to "599.00", screen.text(R.id.tv_product_total_price_name) to screen.text(R.id.tv_product_total_price))

        screen.view(R.id.tv_action).performClick()
        // A freshly logged-in user has no address, so buying opens the address page and creates no
        // order.
        expectAddressPage(null)
        saveAddress()
        screen.view(R.id.tv_action).performClick()
        // The order is created on the server after the click, so lastOrderId is polled until it is
        // present.
        waitUntil("membership order") { server.lastOrderId(user.userId) != null }
        expectPayReq(server.lastOrderId(user.userId)!!, "vipBuy")
    }

    @Test
    fun joinVip2SwapsCardsAndPaysTheGivenOrder() {
        login()
        val vipOrder = createOrder(null)
        val intent = Intent(RuntimeEnvironment.getApplication(), JoinVipActivity2::class.java).putExtra("orderId", vipOrder)
        val screen = launch(JoinVipActivity2::class.java, intent)
        waitUntil("price") { screen.text(R.id.tv_vip_price) == "¥199.00" }

        val cards = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = cards.adapter as VipCardAdapter
        // After a click on the first row, card 1 sits at the end and is the only one expanded, and
        // card 4 has moved to the front.
        cards.row(0).performClick()
        assertEquals(listOf("4", "2", "3", "1"), adapter.list.map { it.cardPos })
        assertEquals(listOf(false, false, false, true), adapter.list.map { it.isExpend })
        // The arrow image is updated on a later rebind, so the test waits for row 3 to show the
        // up-arrow resource.
        waitUntil("cards redrawn") {
            shadowOf(cards.row(3).findViewById<ImageView>(R.id.img_arrow).drawable).createdFromResId == R.mipmap.cloud_icon_up_arrow
        }
        // Clicking card 2's arrow swaps it with the expanded last card: 4,2,3,1 becomes 4,1,3,2.
        cards.row(1).findViewById<View>(R.id.img_arrow).performClick()
        assertEquals(listOf("4", "1", "3", "2"), adapter.list.map { it.cardPos })

        // a level-0 user without an address is sent to the address page with the membership order
        screen.view(R.id.tv_action).performClick()
        expectAddressPage(vipOrder)
        saveAddress()
        screen.view(R.id.tv_action).performClick()
        expectPayReq(vipOrder, "vipBuy")
    }

    @Test
    fun vipCenterListsJoinedAndNotJoinedInvitees() {
        val leader = newMobile()
        login(leader)
        // The leader's invite code is read from the user-info reply and passed on to each invitee.
        val code = post<UserBean>("/business-user/v1/tribe/user/queryUserInfo", emptyMap()).data!!.inviteCode
        // Two invitees at level 1 and one at level 0 join, so the tabs below must count 2 joined
        // and 1 not joined.
        listOf(1, 1, 0).forEach { level ->
            login(level = level)
            post<BaseDto>("/business-user/v1/tribe/user/updateUserInfo", mapOf("inviteUser" to code))
        }
        // Logged in as the leader again, because the member center lists that user's invitees.
        login(leader)

        val screen = launch(VipCenterActivity::class.java)
        val tabs = screen.findViewById<CommonTabLayout>(R.id.tabLayout)
        // Sorted by index so that lists[0] is the joined tab and lists[1] the not-joined tab,
        // whatever order the fragment manager holds them in.
        val pages = screen.supportFragmentManager.fragments.filterIsInstance<VIPFragment>().sortedBy { it.index }
        val lists = pages.map { it.requireView().findViewById<RecyclerView>(R.id.rv_vip) }
        waitUntil("tab counts") {
            tabs.getTitleView(0).text.toString() == "已加入（2）" && tabs.getTitleView(1).text.toString() == "未加入（1）"
        }
        waitUntil("both lists") { lists[0].adapter!!.itemCount == 2 && lists[1].adapter!!.itemCount == 1 }
        assertTrue(lists[0].row(0).text(R.id.tv_invite_code).startsWith("会员号："))
        // Invitees who have not joined show no membership number in their row.
        assertFalse(lists[1].row(0).findViewById<View>(R.id.tv_invite_code).visibility == View.VISIBLE)

        // A failed refresh ends; one page only: loading more asks nothing and says so
        val refresh = pages[0].requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        offline { assertTrue(refresh.atRest().autoRefresh()) }
        assertTrue(refresh.atRest().autoLoadMore())
        waitToast("没有更多数据了")
        // The count stays at 2 after the failed refresh and the empty load-more.
        assertEquals(2, lists[0].adapter!!.itemCount)

        // The pages the system recreates (rotation, process restore) keep their tabs.
        val again = Robolectric.buildActivity(VipCenterActivity::class.java).setup().recreate().get()
        // Recreation must restore one VIPFragment for index 0 and one for index 1.
        assertEquals(listOf(0, 1), again.supportFragmentManager.fragments.filterIsInstance<VIPFragment>().map { it.index }.sorted())
    }

    @Test
    fun blackBoxShowsTheTribeAndGoodsThenPays() {
        val mobile = newMobile()
        val user = login(mobile)
        val screen = launch(CloudBlackBoxActivity::class.java)
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The header's people count is 1, since the new user is the only member of the tribe.
        waitUntil("tribe header") { rows.row(0).text(R.id.tv_tribe_people_num) == "1人" }
        val header = rows.row(0)
        // The title masks the phone number: 13812345678 would show as 138****5678.
        assertEquals("当前为${mobile.take(3)}****${mobile.takeLast(4)}部落", header.text(R.id.tribe_num))
        assertEquals("0.00元" to "199.00元", header.text(R.id.tv_tribe_bonus) to header.text(R.id.tv_vip_price))
        assertEquals("会员原价：399.00元", header.text(R.id.tv_normal_price))
        // The goods grid is the nested list in row 2; it must fill with 5 items.
        waitUntil("goods grid") { rows.row(2).findViewById<RecyclerView>(R.id.goods_recyclerView).adapter?.itemCount == 5 }

        // At level 0 with no address, the button opens the address page and no order is created.
        header.findViewById<View>(R.id.tv_get_money).performClick()
        expectAddressPage(null)
        // Once the server reports level 1, the same press creates the order and pays, even though
        // no address was saved; the row is fetched again after the change.
        server.setUserLevel(user.userId, 1)
        rows.row(0).findViewById<View>(R.id.tv_get_money).performClick()
        waitUntil("membership order") { server.lastOrderId(user.userId) != null }
        expectPayReq(server.lastOrderId(user.userId)!!, "vipBuy")
    }
}
