/*
 * Shows one month of bills for one bill type as a paged list, with the income and expense totals
 * for the same filter above it. The filter is held in billTypeIndex, which points into billList
 * and supplies the "type" parameter, and in billTime, the month sent as "yearMonth". Both requests
 * read these fields. Confirming a type or picking a month clears the list, resets pageNo to "1"
 * and sends both requests. Pull-to-refresh reloads only the list, and load-more advances pageNo
 * and appends the next page.
 */
package com.zensara.ytbl.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.leaf.library.StatusBarUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zensara.ytbl.R
import com.zensara.ytbl.adapter.BillDetailAdapter
import com.zensara.ytbl.adapter.BillTypeAdapter
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.BillListBean
import com.zensara.ytbl.bean.BillTypeBean
import com.zensara.ytbl.bean.ConsumeBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.networkConnected
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.visible
import kotlinx.android.synthetic.main.cloud_activity_bill_details.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class BillDetailsActivity : BaseActivity() {

    /**
     * Wraps the same billDetailList instance, so rows are added or cleared in place and then shown
     * with notifyDataSetChanged.
     */
    private var billDetailAdapter: BillDetailAdapter? = null

    /**
     * Position in billList, not a typeId; index 1 is the cash-out entry, whose typeId is 7, so it
     * must stay within billList's six positions.
     */
    private var billTypeIndex = 0

    private var billList = ArrayList<BillTypeBean>()

    /**
     * Month as "yyyy-MM"; set in initView for the current month and again by the date picker.
     */
    private var billTime = ""

    /**
     * Kept as a String because the request params map holds Strings; it goes up on load-more, back
     * to "1" on any new filter or refresh, and down by one after a failed load-more.
     */
    private var pageNo = "1"

    private val pageSize = "50"

    /**
     * Rows from every page loaded so far; callers clear it before asking for page 1, so after page
     * 3 it holds pages 1 to 3.
     */
    private var billDetailList =ArrayList<BillListBean.DataBean.ListBean>()

    /**
     * Server typeIds sent as "type". The values skip 3 and 6, so they never line up with positions
     * in billList.
     */
    companion object{
        const val ALL_ACCOUNT_TYPE=0
        const val RECRUIT_MEMBER_TYPE=1
        const val SALE_TYPE=2
        const val RED_PACKAGE_TYPE=4
        const val PLATFORM_TYPE=5
        const val CASH_OUT_TYPE=7

        // billTypeIndex is a position in the order built by getTypeData, not one of the constants
        // above; passing 1 opens the cash-out bills.
        fun startBillDetailsActivity( activity: Activity,billTypeIndex:Int) {
            val intent= Intent(activity,BillDetailsActivity::class.java)
            intent.putExtra("billTypeIndex",billTypeIndex)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_bill_details)
        initView()
        initListener()
        // Must follow initView, because billList is only filled there and getTypeData checks index
        // 0 by default.
        initIntent()
        // Moves the checked flag to the index from the intent so the type panel matches the header
        // text.
        billList.forEachIndexed { index, billTypeBean ->  billTypeBean.checked=index==billTypeIndex}
        tv_bill_type.text=billList[billTypeIndex].title
        requestConsumeData()
        requestBillList()
    }

    private fun initIntent(){
        billTypeIndex=intent.getIntExtra("billTypeIndex",0)

    }

    private fun initView() {
        StatusBarUtil.setDarkMode(this)
        titleBar.leftView.setOnClickListener {
            finish()
        }
        ll_type.gone()
        // Calendar.MONTH counts from 0, hence the +1; a month of 3 then gets a leading zero and
        // becomes "year-03" below.
        val currentYear=getNowTime().get(Calendar.YEAR)
        val currentMonth=getNowTime().get(Calendar.MONTH)+1
        tv_time.text="${currentYear}年${currentMonth}月"
        billTime=if (currentMonth<10){
            "$currentYear-0$currentMonth"
        }else{
            "$currentYear-$currentMonth"
        }
        recyclerView.layoutManager=LinearLayoutManager(this)
        billDetailAdapter= BillDetailAdapter(billDetailList)
        recyclerView.adapter=billDetailAdapter

        //账单类型
        getTypeData()
        recycler_type.layoutManager= GridLayoutManager(this,3)
        val typeAdapter= BillTypeAdapter(billList)
        recycler_type.adapter=typeAdapter
        // Only the checked state changes here; tv_confirm takes it as billTypeIndex and reloads,
        // tv_cancel puts it back.
        typeAdapter.setOnItemClickListener { _, _, i ->
            billList.forEachIndexed { index, billTypeBean ->  billTypeBean.checked=index==i}
            typeAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Totals come from the first element of data. Offline, only a toast is shown and the labels
     * keep their old values.
     */
    private fun requestConsumeData(){
        if (this.networkConnected()) {
            val params: java.util.HashMap<String, String> = java.util.HashMap()
            params["type"]=billList[billTypeIndex].typeId.toString()
            params["yearMonth"]=billTime
            httpPost(
                    url = "/business-financial/v1/tribe/pay/queryConsume",
                    params =  params,
                    success = {
                        tv_income.text = "收入" + it!!.data[0].totalIncome
                        tv_expend.text = "支出" + it.data[0].totalPay
                    },
                    error = {
                        this.toast(it.message)
                    },
                    clazz = ConsumeBean::class.java,
            )
        } else {
            this.toast("网络异常，请检查当前网络环境")
        }
    }

    private fun requestBillList() {
        if (this.networkConnected()) {
            val params: java.util.HashMap<String, String> = java.util.HashMap()
            params["type"] = billList[billTypeIndex].typeId.toString()
            params["yearMonth"] = billTime
            params["pageNo"] = pageNo
            params["pageSize"] = pageSize
            httpPost(
                url = "/business-financial/v1/tribe/pay/billList",
                params = params,
                success = {
                    refreshLayout.finishRefresh(1000)
                    refreshLayout.finishLoadMore(1000)
                    refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
                    if (pageNo == "1") {
                        // On page 1, a null or empty list swaps the list for the empty view, whose
                        // message uses the current type's title.
                        if (it?.data?.list == null || it.data?.list?.size == 0) {
                            refreshLayout.gone()
                            ll_empty.visible()
                            tv_empty_reason.text = "还没有${billList[billTypeIndex].title}记录哦~"
                        } else {
                            refreshLayout.visible()
                            ll_empty.gone()
                        }
                    } else {
                        refreshLayout.visible()
                        ll_empty.gone()
                        // On later pages, an empty result marks the end, so further load-more
                        // attempts stop.
                        if (it?.data?.list == null || it.data?.list?.isEmpty() == true) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                    billDetailList.addAll(it?.data?.list ?: emptyList())
                    billDetailAdapter?.notifyDataSetChanged()
                },
                error = {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // A failed load-more asks for the same page next time.
                    if (pageNo != "1") pageNo = (pageNo.toInt() - 1).toString()
                    this.toast(it.message)
                },
                clazz = BillListBean::class.java,
            )
        } else {
            this.toast("网络异常，请检查当前网络环境")
        }
    }

    private fun initListener(){
        // Toggles the type panel; the header colour and arrow show whether it is open.
        ll_choose_type.setOnClickListener {
            if (ll_type.visibility == View.VISIBLE) {
                ll_type.gone()
                tv_bill_type.setTextColor(Color.parseColor("#666666"))
                img_choose_type.setImageResource(R.mipmap.cloud_icon_down)
            } else {
                ll_type.visible()
                tv_bill_type.setTextColor(Color.parseColor("#3A97CD"))
                img_choose_type.setImageResource(R.mipmap.cloud_icon_up)
            }
        }

        tv_cancel.setOnClickListener {
            //取消过滤条件
            billList.forEachIndexed { index, billTypeBean ->  billTypeBean.checked=index==billTypeIndex}
            recycler_type.adapter?.notifyDataSetChanged()
            ll_type.gone()
            tv_bill_type.setTextColor(Color.parseColor("#666666"))
            img_choose_type.setImageResource(R.mipmap.cloud_icon_down)
        }

        tv_confirm.setOnClickListener {
            //确定过滤条件
            billTypeIndex=billList.indexOfFirst { it.checked }
            tv_bill_type.text=billList[billTypeIndex].title
            ll_type.gone()
            tv_bill_type.setTextColor(Color.parseColor("#666666"))
            img_choose_type.setImageResource(R.mipmap.cloud_icon_down)
            // Clears old rows and resets to page 1 before both requests, so the new filter's rows
            // are not mixed with old ones.
            billDetailList.clear()
            pageNo="1"
            requestConsumeData()
            requestBillList()
        }

        ll_choose_time.setOnClickListener {
            //选择时间
            showDateDialog()
        }

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (this@BillDetailsActivity.networkConnected()) {
                    // The page goes up before the request; the error callback in requestBillList
                    // takes it back down.
                    pageNo = (pageNo.toInt() + 1).toString()
                    requestBillList()
                } else {
                    toast("网络异常，请检查当前网络环境")
                    // Offline, pageNo is left unchanged and only the loading footer is closed.
                    refreshLayout.finishLoadMore(1000)
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (this@BillDetailsActivity.networkConnected()) {
                    // Refresh reloads only the list for the current filter; the totals are not
                    // requested again.
                    pageNo = "1"
                    billDetailList.clear()
                    requestBillList()
                } else {
                    refreshLayout.finishRefresh(1000)
                    toast("网络异常，请检查当前网络环境")
                }
            }

        })
    }

    private fun showDateDialog() {
        val nowTime = Calendar.getInstance()
        val currentYear = nowTime[Calendar.YEAR]
        val currentMonth = nowTime[Calendar.MONTH] + 1
        val startTime = Calendar.getInstance()
        // The picker's range starts in 1990.
        startTime[1990, Calendar.JANUARY] = 0
        val endTime = Calendar.getInstance()
        endTime[currentYear, currentMonth] = 0
        TimePickerBuilder(this,
            OnTimeSelectListener { date, _ ->
                val timeFormat = SimpleDateFormat("yyyy年MM月")
                tv_time.text = timeFormat.format(date)
                val timeFormat2 = SimpleDateFormat("yyyy-MM")
                billTime = timeFormat2.format(date)
                // Same reset as a type confirm: clear the rows, go back to page 1 and reload the
                // totals and the list.
                billDetailList.clear()
                pageNo="1"
                requestConsumeData()
                requestBillList()
            })
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setContentTextSize(18)
            .setRangDate(startTime, endTime)
            .setDate(endTime)
            .isDialog(true)
            .build()
            .show()
    }

    /**
     * Returns a Calendar set to the current time, read by initView for the year and month.
     */
    private fun getNowTime(): Calendar {
        val date = Date(System.currentTimeMillis())
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTime(date)
        return calendar
    }

    /**
     * The order of these calls fixes the indices: 0 all, 1 cash-out, 2 recruit commission, 3 sales
     * withdrawal, 4 regional dividend, 5 platform reward. It appends, so it runs once, from
     * initView.
     */
    private fun getTypeData(){
        billList.add(BillTypeBean("全部账单", ALL_ACCOUNT_TYPE,true))
        billList.add(BillTypeBean("提现账单", CASH_OUT_TYPE,false))
        billList.add(BillTypeBean("招募佣金", RECRUIT_MEMBER_TYPE,false))
        billList.add(BillTypeBean("销售提现", SALE_TYPE,false))
        billList.add(BillTypeBean("区域分红", RED_PACKAGE_TYPE,false))
        billList.add(BillTypeBean("平台奖励", PLATFORM_TYPE,false))
    }
}
