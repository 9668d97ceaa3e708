/*
 * Shows the user's wallet: balance, withdrawable amount and income totals fetched from the myPurse
 * endpoint, three tabs of income-detail fragments, and a fixed grid of recommended tools. onCreate
 * builds the views and listeners first, so the text views exist before the response fills them,
 * and then starts the request. The response is kept in walletBean, which the cash-out button reads
 * to choose between a toast and opening CashOutActivity. An RxBus subscription repeats the request
 * whenever the value 400 is posted.
 */
package com.zensara.ytbl.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.rxbus.RxBus
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.leaf.library.StatusBarUtil
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.adapter.RecommendToolAdapter
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.MyWalletBean
import com.zensara.ytbl.bean.RecommendToolBean
import com.zensara.ytbl.bean.TabBean
import com.zensara.ytbl.fragment.IncomeDetailFragment
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.networkConnected
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.StatUtil
import kotlinx.android.synthetic.main.cloud_activity_my_wallet.*

class MyWalletActivity : BaseActivity() {

    // Filled in step with mTabEntitys by initTab, so fragment i belongs to tab i.
    private val mFragments: ArrayList<Fragment> = arrayListOf()
    private val mTitles = listOf("今日收入明细", "本月收入明细", "累积收入明细")
    private val mTabEntitys: ArrayList<CustomTabEntity> = arrayListOf()
    // Stays null until the first successful wallet request, and the cash-out click treats null as
    // nothing to withdraw.
    private var walletBean:MyWalletBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_my_wallet)
        StatUtil.INSTANCE.onEvent("account_page")
        initView()
        initListener()
        requestMyWalletData()
        // Every Int posted on the default bus reaches this callback; only 400 triggers a reload,
        // and other values or null are ignored.
        RxBus.getDefault().subscribe(this, object : RxBus.Callback<Int?>() {
            override fun onEvent(t: Int?) {
                t?.let {
                    if(it == 400) {
                        requestMyWalletData()
                    }
                }
            }

        })
    }

    private fun initListener() {
        titleBar.leftView.setOnClickListener {
            StatUtil.INSTANCE.onEvent("account_return_button")
            finish()
        }

        titleBar.rightView.setOnClickListener {
            StatUtil.INSTANCE.onEvent("account_cashlog_button")
            startActivity(Intent(this, BillDetailsActivity::class.java))
        }

        tv_cash_out.setOnClickListener {
            StatUtil.INSTANCE.onEvent("account_cash_button")
            if (networkConnected(this)) {
                // A stored amount such as "12.50" parses to 12.5 and opens cash-out, while "0" or
                // a negative value shows the toast instead.
                if (walletBean == null || walletBean?.data?.cashoutAmt!!.toFloat() <= 0.0f) {
					toast(this, "暂无可提现金额")
                } else {
					// The raw amount string is passed on unchanged to the cash-out screen.
					CashOutActivity.startCashOutActivity(this, walletBean?.data?.cashoutAmt)
                }
            } else {
				toast(this, "网络异常，请检查当前网络环境")
            }
        }
    }

    private fun initView() {
        StatusBarUtil.setTransparentForWindow(this)
        titleBar.setLeftIcon(R.mipmap.cloud_icon_leftview)
        // Puts the scroll position back at the top when the screen is built.
        scrollView.smoothScrollTo(0, 0)

        initTab()

        // With four columns, the six tools from initRecommendToolData fill one full row and half
        // of a second row.
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.addItemDecoration(GridDivider(16f, 12f))
        recyclerView.adapter = RecommendToolAdapter(initRecommendToolData())
    }

    private fun requestMyWalletData() {
        if (networkConnected(this)) {
            var map = hashMapOf<String, String>()
            map["timeFlag"] = "2"
            // On success the bean replaces walletBean and its fields go straight into the five
            // text views. On failure the old bean and texts stay, and only the error message is
            // shown.
            httpPost(
                url = "/business-financial/v1/tribe/pay/myPurse",
                params = map,
                clazz = MyWalletBean::class.java,
                success = {
                    walletBean = it
                    tv_balance_value.text = it?.data?.balance
                    tv_cash_out_value.text = "可提现" + it?.data?.cashoutAmt + "元"
                    tv_today_income_value.text = it?.data?.todayIncome
                    tv_month_income_value.text = it?.data?.monthIncome
                    tv_total_income_value.text = it?.data?.totalIncome


                },
                error = {
                    toast(this,it.message)
                }
            )

        } else {
			toast(this, "网络异常，请检查当前网络环境")
        }
    }

    private fun initTab() {
        for (index in mTitles.indices) {
            // Each IncomeDetailFragment gets its tab index, 0 to 2, in the order of mTitles.
            mFragments.add(IncomeDetailFragment(index))
            mTabEntitys.add(TabBean(mTitles[index]))
        }

        // The tab layout shows the fragments in frame_layout and swaps them when the selected tab
        // changes.
        tabLayout.setTabData(
            mTabEntitys, this,
            R.id.frame_layout, mFragments
        )
        // Opens on index 1, the second of the three titles.
        tabLayout.currentTab = 1
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // The logged position is 1-based, so the first tab reports "1".
                StatUtil.INSTANCE.onEvent("account_detail_button", "position", (position+1).toString())
                tabLayout.currentTab = position
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    private fun initRecommendToolData(): ArrayList<RecommendToolBean> {
        val recommendToolData = ArrayList<RecommendToolBean>()
        recommendToolData.add(RecommendToolBean(R.mipmap.cloud_icon_tool1, "推荐有钱"))
        recommendToolData.add(RecommendToolBean(R.mipmap.cloud_icon_tool2, "分享素材"))
        recommendToolData.add(RecommendToolBean(R.mipmap.cloud_icon_tool3, "成为代理"))
        recommendToolData.add(RecommendToolBean(R.mipmap.cloud_icon_tool4, "商务合作"))
        recommendToolData.add(RecommendToolBean(R.mipmap.cloud_icon_tool5, "企业服务"))
        recommendToolData.add(RecommendToolBean(R.mipmap.cloud_icon_tool6, "云推金融"))
        return recommendToolData
    }


    /**
     * 网格布局分割线
     */
    private class GridDivider(var widthMargin:Float, var heightMargin:Float) :
        RecyclerView.ItemDecoration() {
        /**
         * The dp values are turned into pixels once, when the decoration is created.
         */
        val horizontalMargin: Int  = SmartUtil.dp2px(widthMargin)
		var verticalMargin: Int = SmartUtil.dp2px(heightMargin)
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position: Int = parent.getChildAdapterPosition(view)
            // Every item gets the same inset on all four sides, so neighbours are separated by
            // twice the margin. With 16 dp horizontally, columns sit 32 dp apart and 16 dp from
            // the list edges.
            outRect.set(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin)
        }
    }
}
