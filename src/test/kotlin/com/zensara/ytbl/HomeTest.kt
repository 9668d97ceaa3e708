/*
 * Holds the helpers shared by HomeTest and AboutTest, a bare FragmentHost for fragments the app
 * never shows on their own, and the tests of the home and mine tabs, the wall form, the tribal
 * page and the hosted fragments. Tests set the server's level, income and tool switch, log in,
 * launch a screen and run the main looper until the backend replies land. RxBus 300 is posted to
 * force a refresh. Tests that open TabActivity unregister it from RxBus, and any test that changes
 * toolConfig sets it back to "1" in finally.
 */
package com.zensara.ytbl

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.blankj.rxbus.RxBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zensara.ytbl.activity.CloudWebActivity
import com.zensara.ytbl.activity.JoinOurActivity
import com.zensara.ytbl.activity.JoinVipActivity2
import com.zensara.ytbl.activity.MyWalletActivity
import com.zensara.ytbl.activity.OrderListActivity
import com.zensara.ytbl.activity.SettingActivity
import com.zensara.ytbl.activity.TabActivity
import com.zensara.ytbl.activity.TribalActivity
import com.zensara.ytbl.activity.WallActivity
import com.zensara.ytbl.activity.WorkActivity
import com.zensara.ytbl.adapter.IndexAdapter
import com.zensara.ytbl.bean.CityBean
import com.zensara.ytbl.bean.CreateOrderBean
import com.zensara.ytbl.bean.IndexProductBean
import com.zensara.ytbl.bean.IndexUserInfoBean
import com.zensara.ytbl.dialog.BuyVipDialog2
import com.zensara.ytbl.dialog.SelectCityDialog
import com.zensara.ytbl.fragment.IndexFragment
import com.zensara.ytbl.fragment.IndexFragment2
import com.zensara.ytbl.fragment.IndexFragment3
import com.zensara.ytbl.fragment.MallFragment
import com.zensara.ytbl.fragment.MyFragment
import com.zensara.ytbl.fragment.TabSellFragment
import com.zensara.ytbl.fragment.TabTribalFragment
import com.zensara.ytbl.http.WebUrl
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.manager.UserInfoManager
import com.zensara.ytbl.util.MyJzvdStd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.security.Permission
import java.time.Duration

/** A plain screen for the fragments nothing in the app hosts. */
class FragmentHost : AppCompatActivity()

/** Helpers of HomeTest and AboutTest. */
abstract class HomeScreens : AppTest() {
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * commitNow adds the fragment at once, so its view exists by the time the host is returned.
     */
    fun host(fragment: Fragment): FragmentHost = launch(FragmentHost::class.java).also {
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    /**
     * last() takes the most recently added fragment of that type, because a screen can hold
     * several, such as a dialog fragment over its tab.
     */
    inline fun <reified T : Fragment> Activity.fragment(): T =
        (this as AppCompatActivity).supportFragmentManager.fragments.filterIsInstance<T>().last()

    /**
     * Returns null when no dialog was shown or when the latest one is already dismissed.
     */
    fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Every text shown under [view]. */
    fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }


    fun tab(position: Int): TabActivity =
        launch(TabActivity::class.java, Intent(app, TabActivity::class.java).putExtra("position", position))

    /**
     * Calls the app's own httpPost with a reified reply type and runs the main looper until the
     * success callback has stored the reply. An error callback throws an AssertionError carrying
     * its message.
     */
    inline fun <reified T : Any> post(url: String, params: Map<String, Any?>): T {
        var reply: T? = null
        httpPost<T>(url, params, success = { reply = it }, error = { throw AssertionError(it.message) })
        waitUntil(url) { reply != null }
        return reply!!
    }

    /** The exit status the block asks for (exitProcess), stopped before the JVM exits. */
    fun exitStatus(block: () -> Unit): Int? {
        var status: Int? = null
        // checkPermission allows everything, so only exit is stopped. checkExit records the code
        // and throws, which ends the block before the JVM exits.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(code: Int) {
                status = code
                throw SecurityException("exit $code")
            }
        })
        // The SecurityException from checkExit is swallowed and the manager is removed in finally,
        // so the result stays null when the block never calls exit.
        try {
            block()
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(null)
        }
        return status
    }
}

/** Home and mine tabs, the wall, the tribal pages and the hosted fragments. */
class HomeTest : HomeScreens() {

    @Test
    fun homeTabWelcomesNewUserAndLeadsFromItsRows() {
        login(level = 0)
        val created = System.currentTimeMillis()
        val tab = tab(0)
        val rv = tab.fragment<IndexFragment3>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The welcome dialog shown to a level-0 user has a close icon, which the member offer
        // dialog lacks.
        waitUntil("welcome dialog") { shownDialog()?.findViewById<View>(R.id.iv_close) != null }
        val welcome = shownDialog()!!
        welcome.findViewById<View>(R.id.iv_action).performClick()
        assertFalse(welcome.isShowing)
        // Tapping the dialog's action closes it and plays the intro video fullscreen.
        waitUntil("intro video fullscreen") { Jzvd.CURRENT_JZVD?.screen == Jzvd.SCREEN_FULLSCREEN }
        // A copy of the player keeps the row's place while the video is fullscreen.
        val rowPlayer = rv.row(0).findViewById<MyJzvdStd>(R.id.videoView)
        assertTrue(rowPlayer != null && rowPlayer !== Jzvd.CURRENT_JZVD)
        // Releasing all players keeps the fullscreen video from carrying into the rest of the
        // test.
        Jzvd.releaseAllVideos()

        val adapter = rv.adapter as IndexAdapter
        // Nine rows in this order: video, wallet and banner, then three title rows followed in
        // turn by the program, wall and tool rows.
        assertEquals(with(IndexAdapter) { listOf(ITEM_TYPE_VIDEO, ITEM_TYPE_WALLET, ITEM_TYPE_BANNER, ITEM_TYPE_TITLE, ITEM_TYPE_PROGRAM,
            ITEM_TYPE_TITLE, ITEM_TYPE_WALL, ITEM_TYPE_TITLE, ITEM_TYPE_TOOL) }, adapter.data.map { it.getItemType() })
        waitUntil("user info") { (adapter.data[1] as IndexUserInfoBean).userBean != null }
        // A level-0 user's wallet row is laid out with height 0, which hides it.
        waitUntil("wallet collapsed") { rv.row(1).layoutParams.height == 0 }
        // Row 5 is the title above the wall row, and its right arrow opens WallActivity.
        rv.row(5).findViewById<View>(R.id.iv_right).performClick()
        expectStarted(WallActivity::class.java)
        // For a level-0 user the tool row opens BuyVipDialog2, whose action leads to
        // JoinOurActivity with the contact URL.
        rv.row(8).findViewById<View>(R.id.iv_tool).performClick()
        tab.fragment<BuyVipDialog2>().requireView().findViewById<View>(R.id.tv_action).performClick()
        assertEquals(WebUrl.INSTANCE.contact, expectStarted(JoinOurActivity::class.java).getStringExtra("url"))

        // The first back press a second after the start only warns; the next one within a second exits.
        Thread.sleep(maxOf(0, created + 1100 - System.currentTimeMillis()))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // A null status means the first press did not call exit.
        assertEquals(null, exitStatus { tab.onBackPressed() })
        waitToast("再按一下退出应用")
        // The second press within a second exits with status 0 and finishes the tab.
        assertEquals(0, exitStatus { tab.onBackPressed() })
        assertTrue(tab.isFinishing)
        // Unregistering stops RxBus events from later tests reaching this activity.
        RxBus.getDefault().unregister(tab)
    }

    @Test
    fun homeTabForMemberShowsWalletPendingOfferAndRefreshes() {
        val user = login(level = 1)
        // Income of type 2 sets both the balance and today's income to 12.50. The VIP order
        // created next is the one whose id the offer dialog passes on.
        server.addIncome(user.userId, 2, "12.50")
        post<CreateOrderBean>("/business-order/v1/tribe/order/createOrder", mapOf("isBuyVip" to "1", "goodsCount" to "1"))
        // Turning the tool switch off drops the tool rows, and finally turns it back on for the
        // other tests.
        server.toolConfig = "0"
        try {
            val tab = tab(0)
            val home = tab.fragment<IndexFragment3>().requireView()
            val rv = home.findViewById<RecyclerView>(R.id.recyclerView)
            // The offer dialog is told apart from the welcome dialog by having an action but no
            // close icon.
            waitUntil("offer dialog") { shownDialog()?.findViewById<View>(R.id.iv_close) == null && shownDialog()?.findViewById<View>(R.id.iv_action) != null }
            shownDialog()!!.findViewById<View>(R.id.iv_action).performClick()
            // The offer carries the id of the user's last order to JoinVipActivity2.
            assertEquals(server.lastOrderId(user.userId), expectStarted(JoinVipActivity2::class.java).getStringExtra("orderId"))

            // Seven rows remain: the nine of a new user less the last title row and the tool row.
            waitUntil("tool rows dropped") { rv.adapter!!.itemCount == 7 }
            waitUntil("wallet row") { rv.row(1).text(R.id.tv_balance) == "12.50" }
            assertEquals("12.50", rv.row(1).text(R.id.tv_today_income))
            rv.row(1).findViewById<View>(R.id.tv_withdraw).performClick()
            expectStarted(MyWalletActivity::class.java)
            // Row 4 is the program row. For a member, its dialog's action opens WorkActivity
            // instead of the join page.
            rv.row(4).findViewById<View>(R.id.cl_left).performClick()
            val dialog = tab.fragment<BuyVipDialog2>().requireView()
            assertEquals("立即传播", dialog.text(R.id.tv_action))
            dialog.findViewById<View>(R.id.tv_action).performClick()
            expectStarted(WorkActivity::class.java)

            // RxBus 300 rebuilds the home tab with the new figures
            server.addIncome(user.userId, 2, "1.00")
            RxBus.getDefault().post(300)
            waitUntil("refreshed wallet") {
                // The holder is looked up afresh from the fragment's view on each check, because
                // the refresh rebuilds the rows.
                val holder = home.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(1)
                holder?.itemView?.text(R.id.tv_balance) == "13.50"
            }
            // one event refreshes once: the tool rows are dropped once and the wall rows stay
            Thread.sleep(500)
            waitUntil("tool rows dropped again") { rv.adapter!!.itemCount <= 7 }
            assertEquals(7, rv.adapter!!.itemCount)
            RxBus.getDefault().unregister(tab)
        } finally {
            server.toolConfig = "1"
        }
    }

    @Test
    fun mineTabShowsUserAndOpensEntriesByLevel() {
        val mobile = newMobile()
        // The server holds level 2 while the local level is 0. The mine tab takes the level from
        // the server reply, as the badge and the stored level of 2 show.
        val user = login(mobile, level = 2)
        UserInfoManager.INSTANCE.vipLevel = 0
        server.addIncome(user.userId, 1, "8.00")
        val tab = tab(1)
        val mine = tab.fragment<MyFragment>().requireView()
        waitUntil("badge") { mine.text(R.id.tv_vip) == "银级会员" }
        assertEquals(2, UserInfoManager.INSTANCE.vipLevel)
        // The phone number is shown with its middle four digits masked.
        assertEquals(mobile.take(3) + "****" + mobile.takeLast(4), mine.text(R.id.tv_user_phone))
        // One income of type 1 shows as today's income, the total income and the balance alike.
        assertEquals(listOf("8.00", "8.00", "8.00"), listOf(R.id.tv_today_income, R.id.tv_total_income, R.id.tv_account_balance).map { mine.text(it) })
        waitUntil("tools shown") { mine.findViewById<View>(R.id.tool_group).visibility == View.VISIBLE }
        mine.findViewById<View>(R.id.iv_set).performClick()
        expectStarted(SettingActivity::class.java)
        mine.findViewById<View>(R.id.tv_my_order).performClick()
        expectStarted(OrderListActivity::class.java)
        // This tool entry opens a dialog whose text includes the cloud_tool_fun string.
        mine.findViewById<View>(R.id.tv_tool2_menu3).performClick()
        assertTrue(texts(shownDialog()!!.window!!.decorView).contains(app.getString(R.string.cloud_tool_fun)))
        RxBus.getDefault().unregister(tab)

        // A user of level 0 with the tools switched off
        server.setUserLevel(user.userId, 0)
        server.toolConfig = "0"
        try {
            val tab2 = tab(1)
            val mine2 = tab2.fragment<MyFragment>().requireView()
            waitUntil("plain badge") { mine2.text(R.id.tv_vip) == "普通用户" }
            assertEquals(0, UserInfoManager.INSTANCE.vipLevel)
            waitUntil("tools hidden") { mine2.findViewById<View>(R.id.tool_group).visibility == View.GONE }
            mine2.findViewById<View>(R.id.iv_set).performClick()
            expectStarted(SettingActivity::class.java)
            mine2.findViewById<View>(R.id.tv_my_vip).performClick()
            tab2.fragment<BuyVipDialog2>().requireView().findViewById<View>(R.id.tv_action).performClick()
            assertEquals(WebUrl.INSTANCE.contact, expectStarted(JoinOurActivity::class.java).getStringExtra("url"))
            RxBus.getDefault().unregister(tab2)
        } finally {
            server.toolConfig = "1"
        }

        // Replies that come after the tab's view is gone change nothing.
        val host = host(MyFragment())
        host.supportFragmentManager.beginTransaction().remove(host.fragment<MyFragment>()).commitNow()
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun recreatedTabsStillRefresh() {
        val user = login(level = 1)
        // recreate() tears the TabActivity down and builds it again, so the balance and the RxBus
        // refresh are checked on the new instance and its new IndexFragment3.
        val tab = Robolectric.buildActivity(TabActivity::class.java, Intent(app, TabActivity::class.java)).setup().recreate().get()
        fun balance() = tab.fragment<IndexFragment3>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .findViewHolderForAdapterPosition(1)?.itemView?.text(R.id.tv_balance)
        try {
            // A level-1 user with no income shows 0.00, and shows 3.00 once income is added and
            // 300 is posted.
            waitUntil("wallet row") { balance() == "0.00" }
            server.addIncome(user.userId, 2, "3.00")
            RxBus.getDefault().post(300)
            waitUntil("refreshed wallet") { balance() == "3.00" }
        } finally {
            RxBus.getDefault().unregister(tab)
        }
    }

    @Test
    fun wallChecksFieldsInOrderThenPosts() {
        login(level = 1)
        val wall = launch(WallActivity::class.java)
        fun sendExpecting(toast: String) {
            wall.findViewById<View>(R.id.tv_send).performClick()
            waitToast(toast)
        }
        // Each send shows only the first unmet check, so filling one field moves the toast on to
        // the next: name, job, age, region, message.
        sendExpecting("请填写正确的姓名")
        wall.findViewById<EditText>(R.id.et_name).setText("李雷")
        sendExpecting("请填写您的职业")
        wall.findViewById<EditText>(R.id.et_work).setText("职员")
        sendExpecting("请填写您的年龄")
        wall.findViewById<EditText>(R.id.et_age).setText("30")
        sendExpecting("请选择所在地区")

        wall.findViewById<View>(R.id.tv_select_city).performClick()
        val cities = wall.fragment<SelectCityDialog>()
        val list = cities.requireView().findViewById<RecyclerView>(R.id.rv_city)
        // the dialog asks for the provinces twice as it opens (its first load and its first tab): let both land
        waitUntil("provinces") { list.adapter!!.itemCount > 1 }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // The three area codes are picked in turn, each from the list loaded by the previous pick.
        // The wait retries until that list holds the code.
        for (code in listOf(110000, 110100, 110101)) {
            var position = -1
            waitUntil("area $code listed") {
                // The position comes from the adapter data, not the visible rows. row() then
                // scrolls it into view before the click.
                position = (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.indexOfFirst { (it as CityBean.DataBean).value == code }
                position >= 0
            }
            list.row(position).performClick()
        }
        // The region label joins the three picked names.
        waitUntil("region") { wall.findViewById<TextView>(R.id.tv_select_city).text.toString() == "北京市北京市东城区" }
        sendExpecting("请输入感言")
        wall.findViewById<EditText>(R.id.et_message).setText("一起加油")
        wall.findViewById<View>(R.id.tv_send).performClick()
        // Posting shows a tip dialog, after which the wall finishes.
        waitUntil("success tip") { texts(shownDialog()?.window?.decorView).contains("提交成功") }
        waitUntil("wall closed") { wall.isFinishing }
    }

    @Test
    fun homeCategoryOpensTribalPageAtItsTab() {
        login(level = 1)
        val host = host(IndexFragment2())
        val rv = host.fragment<IndexFragment2>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Row 3 of the home list holds a nested list. Its item 1 opens TribalActivity at tab 2
        // with pageFrom index.
        rv.row(3).findViewById<RecyclerView>(R.id.rv).row(1).findViewById<View>(R.id.actionIcon).performClick()
        val intent = expectStarted(TribalActivity::class.java)
        assertEquals(2, intent.getIntExtra("position", 0))
        assertEquals("index", intent.getStringExtra("pageFrom"))

        val tribal = launch(TribalActivity::class.java, intent)
        val pager = tribal.findViewById<ViewPager>(R.id.viewPager)
        // Launched from that intent, the pager opens at position 2, which is the TabSellFragment
        // page.
        assertEquals(2, pager.currentItem)
        assertTrue((pager.adapter as FragmentPagerAdapter).getItem(2) is TabSellFragment)
        pager.currentItem = 0
        // Idling lets the pager create the fragment of page 0 before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        tribal.fragment<TabTribalFragment>().requireView().findViewById<View>(R.id.tv_action_rule).performClick()
        val web = expectStarted(CloudWebActivity::class.java)
        val page = launch(CloudWebActivity::class.java, web)
        assertTrue(texts(page.findViewById<View>(R.id.titleBar)).contains("规则说明"))
        // The rule link opens CloudWebActivity, whose web view loads protocol3.
        assertEquals(WebUrl.INSTANCE.protocol3, shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun unhostedFragmentsLoadTheirDataWhenHosted() {
        val user = login(level = 0)
        // Income of type 4 appears in IndexFragment as both the balance and the month's income.
        server.addIncome(user.userId, 4, "3.00")
        val index = host(IndexFragment()).fragment<IndexFragment>().requireView()
        waitUntil("balance") { index.text(R.id.tv_account_balance) == "3.00" }
        assertEquals("3.00", index.text(R.id.tv_month_income))
        assertEquals("立即加入部落", index.text(R.id.tv_action))
        assertEquals(View.VISIBLE, index.findViewById<View>(R.id.iv_banner).visibility)

        val rv = host(IndexFragment2()).fragment<IndexFragment2>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Row 9 of IndexFragment2 holds the goods. The waits check its data and then that the
        // nested list shows every item of it.
        val products = (rv.adapter as IndexAdapter).data[9] as IndexProductBean
        waitUntil("goods row") { products.data?.isNotEmpty() == true }
        waitUntil("goods shown") { rv.row(9).findViewById<RecyclerView>(R.id.rv).adapter?.itemCount == products.data!!.size }

        val mall = host(MallFragment()).fragment<MallFragment>().requireView()
        waitUntil("mall goods") { (mall.findViewById<RecyclerView>(R.id.rv_mall).adapter?.itemCount ?: 0) > 0 }

        // A failed load-more ends, and the next one asks for the same page.
        val refresh = mall.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // atRest first lets the earlier load finish so that autoLoadMore can start one, which
        // assertTrue checks. While offline, that load must end with the network toast.
        offline { assertTrue(refresh.atRest().autoLoadMore()) }
        assertTrue(refresh.atRest().autoLoadMore())
        // The second load-more, made online, fills the list to twelve items.
        waitUntil("mall page 2") { mall.findViewById<RecyclerView>(R.id.rv_mall).adapter!!.itemCount == 12 }
    }
}
