/*
 * Drives AddressSelectionActivity through the path extra values 2, 3 and 1, together with its
 * SelectCityDialog region picker. The first test fills a new address field by field while the save
 * checks reject it, and it walks the picker's tab rules. The second test saves a full address on
 * path 2 and reopens it on path 3 and on path 1. On path 1 the save posts 300 on RxBus and opens
 * the order detail for the orderId passed in.
 */
package com.zensara.ytbl

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.rxbus.RxBus
import com.google.android.material.tabs.TabLayout
import com.hjq.bar.TitleBar
import com.zensara.ytbl.activity.AddressSelectionActivity
import com.zensara.ytbl.activity.OrderDetailActivity
import com.zensara.ytbl.activity.TabActivity
import com.zensara.ytbl.dialog.SelectCityDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AddressTest : AppTest() {

    /**
     * The orderId extra is added only when one is given, so paths 2 and 3 open without it.
     */
    private fun open(path: Int, orderId: String? = null) = launch(
        AddressSelectionActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), AddressSelectionActivity::class.java)
            .putExtra("path", path).apply { if (orderId != null) putExtra("orderId", orderId) }
    )

    private fun AddressSelectionActivity.field(id: Int) = findViewById<EditText>(id)

    /**
     * Saving is triggered through the title bar's right view, the way a user tap would trigger it.
     */
    private fun AddressSelectionActivity.save() = findViewById<TitleBar>(R.id.titleBar).rightView.performClick()

    private fun SelectCityDialog.waitTabs(vararg labels: String) {
        val tabs = requireView().findViewById<TabLayout>(R.id.tabLayout)
        // Passes only when the tab labels match the given list exactly and in order, so a leftover
        // deeper tab makes it fail.
        waitUntil("tabs ${labels.toList()}") { (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } == labels.toList() }
    }

    /** Taps the row [label] once the dialog lists it. */
    private fun SelectCityDialog.pick(label: String) {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_city)
        // Only laid-out children are searched, so the label must be among the rows the list
        // currently shows.
        fun row() = (0 until rv.childCount).map { rv.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_city_name).text.toString() == label }
        waitUntil("row $label") { row() != null }
        // the dialog asks for the provinces twice as it opens: let a late answer land before the tap
        Thread.sleep(300)
        // The row is looked up again after the pause because a late answer can rebind the list and
        // leave a view found earlier stale.
        waitUntil("row $label settled") { row() != null }
        row()!!.performClick()
    }

    @Test
    fun newUserChecksFieldsPicksRegionAndGoesHome() {
        login()
        val page = open(2)
        // The hints show the page is set up. On path 2 the back press that follows leaves the page
        // open.
        waitUntil("hints") { page.field(R.id.et_recipient_name).hint?.toString() == "收货人姓名不超过10个字" }
        page.onBackPressed()
        assertFalse(page.isFinishing)

        // Each save shows the first unmet check, so the fields are filled one at a time: name,
        // then phone, then region, then detailed address.
        page.save()
        assertEquals("请填写正确的收件人姓名", ShadowToast.getTextOfLatestToast())
        page.field(R.id.et_recipient_name).setText("张三")
        page.save()
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast())
        page.field(R.id.et_phone_number).setText("13800000000")
        page.save()
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast())

        page.findViewById<View>(R.id.tv_select_city).performClick()
        // The dialog is added under the literal tag javaClass, and the tag's disappearance later
        // shows that the dialog has closed.
        val dialog = page.supportFragmentManager.findFragmentByTag("javaClass") as SelectCityDialog
        dialog.pick("浙江省")
        dialog.pick("杭州市")
        dialog.waitTabs("浙江省", "杭州市", "请选择")
        // A failed request leaves the tabs working.
        offline { dialog.pick("上城区") }
        // Going back to the first tab and picking again cuts the deeper tabs.
        dialog.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        dialog.pick("广东省")
        dialog.waitTabs("广东省", "请选择")
        dialog.pick("深圳市")
        dialog.waitTabs("广东省", "深圳市", "请选择")
        // A city without counties, picked in the earlier tab, ends the path there.
        dialog.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        dialog.pick("东莞市")
        waitUntil("dialog closed") { page.supportFragmentManager.findFragmentByTag("javaClass") == null }
        // The region label joins the picked names, here a province and a city with no county.
        assertEquals("广东省东莞市", page.findViewById<TextView>(R.id.tv_select_city).text.toString())

        page.save()
        assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast())
        page.field(R.id.et_detailed_address).setText("科技园1号")
        page.save()
        // Path 2 ends by starting TabActivity at position 0 and finishing the page.
        assertEquals(0, expectStarted(TabActivity::class.java).getIntExtra("position", -1))
        assertTrue(page.isFinishing)
    }

    @Test
    fun savedAddressKeepsItsCountyOnPathsThreeAndOne() {
        login()
        val first = open(2)
        first.field(R.id.et_recipient_name).setText("李四")
        first.field(R.id.et_phone_number).setText("13900000000")
        first.findViewById<View>(R.id.tv_select_city).performClick()
        val dialog = first.supportFragmentManager.findFragmentByTag("javaClass") as SelectCityDialog
        // Picking a county closes the dialog, which the next line waits for.
        listOf("广东省", "广州市", "天河区").forEach { dialog.pick(it) }
        waitUntil("dialog closed") { first.supportFragmentManager.findFragmentByTag("javaClass") == null }
        first.field(R.id.et_detailed_address).setText("体育西路1号")
        first.save()
        expectStarted(TabActivity::class.java)

        // Path 3 shows the saved address, saves it unchanged and just closes.
        val profile = open(3)
        waitUntil("saved address") { profile.field(R.id.et_recipient_name).text.toString() == "李四" }
        assertEquals("广东省广州市天河区", profile.findViewById<TextView>(R.id.tv_select_city).text.toString())
        profile.field(R.id.et_detailed_address).setText("体育西路2号")
        profile.save()
        waitUntil("closed") { profile.isFinishing }
        // Path 3 starts nothing, so the queue emptied by the earlier expectStarted is still empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // Path 1 ignores back; the save posts 300 and opens the order.
        val events = mutableListOf<Int?>()
        // A plain object serves as the subscriber key that unregister takes in finally, so the
        // callback cannot outlive this test.
        val listener = Any()
        RxBus.getDefault().subscribe(listener, object : RxBus.Callback<Int>() {
            override fun onEvent(t: Int?) {
                events.add(t)
            }
        })
        try {
            val order = open(1, "O42")
            // The detailed address field shows the text saved on path 3, so path 1 loads the
            // latest saved address.
            waitUntil("saved address") { order.field(R.id.et_detailed_address).text.toString() == "体育西路2号" }
            order.onBackPressed()
            assertFalse(order.isFinishing)
            order.save()
            val detail = expectStarted(OrderDetailActivity::class.java)
            assertEquals("home", detail.getStringExtra("type"))
            assertEquals("O42", detail.getStringExtra("orderId"))
            // The 300 event arrives through RxBus, so the test waits for it instead of expecting
            // it at the moment of the save.
            waitUntil("RxBus 300") { events.contains(300) }
            assertTrue(order.isFinishing)
        } finally {
            RxBus.getDefault().unregister(listener)
        }
    }
}
