/*
 * Covers the wallet pages against incomes added on the server. It checks the purse totals and the
 * three income-detail tabs, cash-out by Alipay and then by bank card, and how the chosen way and
 * the bound card are remembered. It also covers the bill list's paging, type filter and month
 * picker. Small View extensions find a child by id and type into it, click it or test whether it
 * is visible. busEvents listens on RxBus only while its block runs. all() and tree() search the
 * picker dialog, which sits outside the activity's view tree.
 */
package com.zensara.ytbl

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.rxbus.RxBus
import com.hjq.bar.TitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zensara.ytbl.activity.BillDetailsActivity
import com.zensara.ytbl.activity.CashOutActivity
import com.zensara.ytbl.activity.CashOutProcessActivity
import com.zensara.ytbl.activity.ImmediateCashOutActivity
import com.zensara.ytbl.activity.TabActivity
import com.zensara.ytbl.activity.MyWalletActivity
import com.zensara.ytbl.fragment.IncomeDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar

class WalletTest : AppTest() {

    private fun View.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Collects the integers posted on RxBus until [block] ends. */
    private fun busEvents(block: (List<Int?>) -> Unit) {
        val events = ArrayList<Int?>()
        // A fresh object serves as the subscription key, so unregister removes only this listener.
        val owner = Any()
        RxBus.getDefault().subscribe(owner, object : RxBus.Callback<Int?>() {
            override fun onEvent(t: Int?) {
                events.add(t)
            }
        })
        try {
            block(events)
        } finally {
            // Unregistering in finally stops the listener from outliving the test, even when the
            // block throws.
            RxBus.getDefault().unregister(owner)
        }
    }

    @Test
    fun walletShowsPurseAndIncomeTabs() {
        val user = login()
        val wallet = launch(MyWalletActivity::class.java)
        val root = wallet.window.decorView
        waitUntil("empty purse") { root.text(R.id.tv_cash_out_value) == "可提现0.00元" }
        root.findViewById<View>(R.id.tv_cash_out).performClick()
        // With a zero balance, pressing cash-out shows a toast and opens no page.
        waitToast("暂无可提现金额")
        assertEquals(6, root.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        server.addIncome(user.userId, 1, "10.00")
        server.addIncome(user.userId, 2, "20.50")
        server.addIncome(user.userId, 2, "1.50")
        server.addIncome(user.userId, 4, "3.00")
        // Today's incomes add up to 10 + 20.50 + 1.50 + 3 + 4 = 39.00.
        server.addIncome(user.userId, 5, "4.00")
        // a dividend from the 1st of this month (none when today is the 1st) and one from 40 days back
        val earlier = LocalDate.now().dayOfMonth - 1L
        if (earlier > 0) server.addIncome(user.userId, 4, "2.00", earlier)
        server.addIncome(user.userId, 4, "7.00", 40)
        val monthStartDividend = if (earlier > 0) 2 else 0
        // Posting 400 on RxBus makes the wallet reload its figures, which the wait below observes.
        RxBus.getDefault().post(400)
        // The balance is 39 + 7 from 40 days back = 46, plus 2 when the entry from the 1st exists.
        waitUntil("reloaded purse") { root.text(R.id.tv_balance_value) == "${46 + monthStartDividend}.00" }
        assertEquals("可提现${46 + monthStartDividend}.00元", root.text(R.id.tv_cash_out_value))
        assertEquals("39.00", root.text(R.id.tv_today_income_value))
        // The monthly total leaves out the 7.00 from 40 days back but includes the 2.00 from the
        // 1st.
        assertEquals("${39 + monthStartDividend}.00", root.text(R.id.tv_month_income_value))
        assertEquals("${46 + monthStartDividend}.00", root.text(R.id.tv_total_income_value))

        root.findViewById<View>(R.id.tv_cash_out).performClick()
        // The amount shown as available is passed on to CashOutActivity as cashValue.
        assertEquals("${46 + monthStartDividend}.00", expectStarted(CashOutActivity::class.java).getStringExtra("cashValue"))
        root.findViewById<TitleBar>(R.id.titleBar).rightView.performClick()
        expectStarted(BillDetailsActivity::class.java)

        // The three tabs ask today, this month and all.
        val tabs = launch(MyWalletActivity::class.java).supportFragmentManager.fragments.filterIsInstance<IncomeDetailFragment>()
        assertEquals(listOf(0, 1, 2), tabs.map { it.position })
        for (tab in tabs) {
            val v = tab.requireView()
            // Type 4 amounts: today only 3.00; this month adds the 2.00 from the 1st; all time
            // adds 7.00 as well, so 10 + monthStartDividend.
            val dividend = listOf(3, 3 + monthStartDividend, 10 + monthStartDividend)[tab.position]
            waitUntil("tab ${tab.position}") { v.text(R.id.tv_regional_dividend) == "¥$dividend.00" }
            // These figures are the same on every tab because they come only from today's entries.
            // There are two type-2 entries, and 22.00 = 20.50 + 1.50. There is one type-1 entry of
            // 10.00, and 4.00 is the type-5 entry.
            assertEquals(listOf("2个", "1个", "¥22.00", "¥10.00", "¥4.00"), listOf(R.id.tv_sell_income, R.id.tv_recruit_meb_income,
                R.id.tv_estimated_commission, R.id.tv_commission, R.id.tv_platform_bonus).map { v.text(it) })
        }

        // The tabs the system recreates (rotation, process restore) keep their positions.
        val again = Robolectric.buildActivity(MyWalletActivity::class.java).setup().recreate().get()
        // distinct() lets the check pass even if the manager holds more than one fragment for a
        // position after recreation.
        assertEquals(listOf(0, 1, 2), again.supportFragmentManager.fragments.filterIsInstance<IncomeDetailFragment>().map { it.position }.distinct().sorted())
    }

    @Test
    fun cashOutToNewBankCardThenBoundCard() {
        val user = login()
        server.addIncome(user.userId, 2, "100.00")
        val intent = Intent(RuntimeEnvironment.getApplication(), CashOutActivity::class.java).putExtra("cashValue", "100.00")
        var root = launch(CashOutActivity::class.java, intent).window.decorView
        assertEquals("¥100.00", root.text(R.id.tv_cash_out_num))
        root.click(R.id.tv_cash_out_action)
        var form = expectStarted(ImmediateCashOutActivity::class.java)
        // On the first cash-out no way has been used yet, so payWay is "1" and the Alipay form
        // shows.
        assertEquals("1", form.getStringExtra("payWay"))
        root = launch(ImmediateCashOutActivity::class.java, form).window.decorView
        waitUntil("alipay form") { root.shown(R.id.cl_alipay) && !root.shown(R.id.cl_bank) }
        val button = root.findViewById<View>(R.id.tv_cash_out_action)
        root.type(R.id.et_alipay_name, "张三")
        root.type(R.id.et_alipay_account, "13800000000")
        // A name and an account alone leave the button disabled; it also needs an amount.
        assertFalse(button.isEnabled)
        root.click(R.id.tv_all_cash_out)
        assertEquals("100.00", root.text(R.id.et_cash_out_value))
        assertTrue(button.isEnabled)

        // Bank: the alipay entries are cleared, the card must be looked up before the button enables.
        root.click(R.id.rl_bank)
        waitUntil("bank form") { root.shown(R.id.cl_bank) && !root.shown(R.id.cl_alipay) }
        assertEquals("", root.text(R.id.et_alipay_name))
        root.click(R.id.tv_choose_bank)
        waitToast("请输入卡号")
        root.type(R.id.et_bank_account, "6222021234567890123")
        root.type(R.id.et_bank_name, "张三")
        root.type(R.id.et_cash_out_value, "50.00")
        assertFalse(button.isEnabled)
        root.click(R.id.tv_choose_bank)
        waitUntil("bank lookup") { root.text(R.id.tv_used_bank_name) == "中国工商银行" }
        // The card's last four digits, 0123, are shown in full-width brackets here; the bound-card
        // view at the end uses ASCII brackets.
        assertEquals("（0123）", root.text(R.id.tv_bank_num))
        assertTrue(button.isEnabled)
        // The click runs inside busEvents so that the 400 posted after a successful cash-out is
        // captured.
        busEvents { events ->
            button.performClick()
            val done = expectStarted(CashOutProcessActivity::class.java)
            waitUntil("RxBus 400") { events.contains(400) }
            root = launch(CashOutProcessActivity::class.java, done).window.decorView
        }
        // ¥0.50 is the fee shown for a ¥50.00 withdrawal.
        assertEquals(listOf("¥50.00", "¥0.50", "中国工商银行（0123）"),
            listOf(R.id.tv_cash_out_value, R.id.tv_fee_value, R.id.tv_account_value).map { root.text(it) })
        root.click(R.id.tv_continue_make_money)
        // Continuing opens TabActivity at position 2.
        assertEquals(2, expectStarted(TabActivity::class.java).getIntExtra("position", 0))

        // The way used last is the default now, and the bound card is shown instead of the form.
        root = launch(CashOutActivity::class.java, intent).window.decorView
        root.click(R.id.tv_cash_out_action)
        form = expectStarted(ImmediateCashOutActivity::class.java)
        // The bank card was used last, so payWay is now "2".
        assertEquals("2", form.getStringExtra("payWay"))
        root = launch(ImmediateCashOutActivity::class.java, form).window.decorView
        waitUntil("bound card") { root.shown(R.id.ll_exist_bank_content) }
        assertFalse(root.shown(R.id.cl_bank))
        assertEquals("中国工商银行", root.text(R.id.tv_exist_used_bank_name))
        assertEquals("(0123)", root.text(R.id.tv_exist_bank_num))
        root.type(R.id.et_cash_out_value, "60")
        root.click(R.id.tv_cash_out_action)
        // With ¥50.00 of the ¥100.00 already withdrawn, 60 is refused with a toast and 50.00 is
        // then accepted.
        waitToast("提现金额不能大于可提现金额")
        root.type(R.id.et_cash_out_value, "50.00")
        root.click(R.id.tv_cash_out_action)
        assertEquals("中国工商银行（0123）", expectStarted(CashOutProcessActivity::class.java).getStringExtra("toAccountInfo"))

        // The starters take a null amount and way; the pages keep their defaults.
        val from = launch(CashOutActivity::class.java, intent)
        // A null amount must still start the page, and the started intent is launched to show it
        // builds.
        CashOutActivity.startCashOutActivity(from, null)
        launch(CashOutActivity::class.java, expectStarted(CashOutActivity::class.java))
        ImmediateCashOutActivity.startImmediateCashOutActivity(from, "10.00", null)
        root = launch(ImmediateCashOutActivity::class.java, expectStarted(ImmediateCashOutActivity::class.java)).window.decorView
        // A null way falls back to Alipay, so its box is checked.
        assertTrue(root.findViewById<CheckBox>(R.id.ckb_alipay).isChecked)
    }

    /** The views under this one (itself included) that are [T]. */
    private inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()
    /**
     * Lists the views in pre-order: the view itself, then each child's subtree in child order.
     */
    private fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

    @Test
    fun billsByTypeAndMonthPaged() {
        val user = login()
        // 51 bills of 1.00 of type 1 plus one of 5.00 of type 4 make 52 bills, and income 51 + 5 =
        // 56.00.
        repeat(51) { server.addIncome(user.userId, 1, "1.00") }
        server.addIncome(user.userId, 4, "5.00")
        val root = launch(BillDetailsActivity::class.java).window.decorView
        val rows = root.findViewById<RecyclerView>(R.id.recyclerView).adapter!!
        val refresh = root.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // A page holds 50 bills, so the first load shows 50 of the 52.
        waitUntil("first page") { rows.itemCount == 50 }
        assertEquals(listOf("全部账单", "收入56.00", "支出0.00"), listOf(R.id.tv_bill_type, R.id.tv_income, R.id.tv_expend).map { root.text(it) })

        // Load-more appends the next page; an empty page ends it; refresh starts again from page 1.
        fun idle() = waitUntil("refresh layout idle") { refresh.state == RefreshState.None }
        // autoRefresh and autoLoadMore start only from a settled layout, so every call waits for
        // RefreshState.None first.
        idle()
        // A failed load-more ends, and the next one asks for the same page.
        offline { assertTrue(refresh.autoLoadMore()) }
        idle()
        // The retry brings the last 2 bills, giving 52, so the failed call did not move on to the
        // next page.
        assertTrue(refresh.autoLoadMore())
        waitUntil("second page") { rows.itemCount == 52 }
        idle()
        // This load-more asks for the third page, which is empty.
        assertTrue(refresh.autoLoadMore())
        // the empty page sets no-more-data: once the layout settles, load-more no longer starts
        waitUntil("no more data") { refresh.state == RefreshState.None && !refresh.autoLoadMore() }
        assertTrue(refresh.autoRefresh())
        idle()
        // The refresh starts from page 1 again, so the list is back to 50.
        assertEquals(50, rows.itemCount)

        // The type grid: cancel keeps the type shown, confirm applies the one picked.
        val types = root.findViewById<RecyclerView>(R.id.recycler_type)
        root.click(R.id.ll_choose_type)
        // The grid holds 6 type cells once it is shown.
        waitUntil("type grid") { root.shown(R.id.ll_type) && types.childCount == 6 }
        types.getChildAt(4).performClick()
        root.click(R.id.tv_cancel)
        assertFalse(root.shown(R.id.ll_type))
        assertEquals("全部账单", root.text(R.id.tv_bill_type))
        // After cancel the filter is still all types, so a refresh again gives 50 rows.
        assertTrue(refresh.autoRefresh())
        idle()
        assertEquals(50, rows.itemCount)
        root.click(R.id.ll_choose_type)
        waitUntil("type grid") { root.shown(R.id.ll_type) }
        types.getChildAt(2).performClick()
        root.click(R.id.tv_confirm)
        assertEquals("招募佣金", root.text(R.id.tv_bill_type))
        // Cell 2 is the recruit type: only the 51 type-1 bills count, giving 51.00 and a first
        // page of 50.
        waitUntil("recruit bills") { root.text(R.id.tv_income) == "收入51.00" && rows.itemCount == 50 }

        // The month picker: last month has no bills, so the empty view names the type.
        root.click(R.id.ll_choose_time)
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // One month back. In January this gives December of the year before: YEAR drops by one and
        // MONTH becomes 11.
        val month = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
        // The two wheels take the year and Calendar's zero-based month, so February is set as 1.
        picker.all<NumberPicker>().zip(listOf(month[Calendar.YEAR], month[Calendar.MONTH])).forEach { (wheel, value) ->
            val old = wheel.value
            wheel.value = value
            // Setting NumberPicker.value from code does not notify the listener, so the listener
            // is called directly through the shadow.
            shadowOf(wheel).onValueChangeListener.onValueChange(wheel, old, value)
        }
        // single() fails unless exactly one text view in the dialog holds the confirm label.
        picker.all<TextView>().single { it.text == "确定" }.performClick()
        assertEquals(SimpleDateFormat("yyyy年MM月").format(month.time), root.text(R.id.tv_time))
        // Every bill was added for today, so the month before has none and the empty view shows.
        waitUntil("empty month") { root.shown(R.id.ll_empty) && root.text(R.id.tv_income) == "收入0.00" }
        assertEquals("还没有招募佣金记录哦~", root.text(R.id.tv_empty_reason))
    }
}
