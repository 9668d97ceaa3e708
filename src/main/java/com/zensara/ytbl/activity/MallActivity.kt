/*
 * Shows a paged list of mall goods with pull-to-refresh and load-more, and opens a goods detail
 * page when an item is tapped. Refresh resets mPageNo to 1 and load-more raises it, then initData
 * posts the page request. Page 1 replaces mGoods and later pages are appended. mGoods is the same
 * list the adapter shows, and goToDetail reads it by tapped position. A tap first posts an order
 * check; its success callback opens MallDetailActivity, while its sh callback reacts to specific
 * response codes.
 */
package com.zensara.ytbl.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan

import androidx.recyclerview.widget.LinearLayoutManager

import com.leaf.library.StatusBarUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zensara.ytbl.R
import com.zensara.ytbl.adapter.GoodsListAdapter
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.bean.MallListBean
import com.zensara.ytbl.dialog.BuyVipDialog
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.StatUtil
import com.zensara.ytbl.util.networkConnected
import com.zensara.ytbl.util.toast
import kotlinx.android.synthetic.main.cloud_activity_mall.*

class MallActivity : BaseActivity() {

    // mPages holds the total page count from the last successful response. It starts at 1 so the
    // first load is never blocked; mPageSize is never changed.
    private var mPageNo = 1
    private var mPageSize = 10
    private var mPages = 1

    // The adapter is built on this same list instance, so changes to mGoods reach it once it is
    // notified.
    private val mGoods = mutableListOf<MallListBean.DataBean.ListBean>()
    private val mAdapter = GoodsListAdapter(mGoods)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_mall)
        StatUtil.INSTANCE.onEvent("store_page")
        StatusBarUtil.setDarkMode(this)
        titleBar.leftView.setOnClickListener {
            finish()
        }
        // The first page request is sent before initRV binds the adapter; mAdapter already exists
        // because it is created at field initialisation.
        initData()
        initRV()
        initSmartRefreshLayout()

        val str = "\u76F4\u63A5\u5206\u4EAB\u8D5A\u5206\u4F63 \u4F1A\u54587\u6298\u8D2D\u4E70"

        //创建一个 SpannableString对象
        val sp = SpannableString(str)

        // Enlarges the characters at indices 10 and 11 (the end index 12 is exclusive) to 18dp,
        // since the true flag means dip units.
        sp.setSpan(
            AbsoluteSizeSpan(18, true), 10, 12,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_tip.text = sp
    }

    private fun initSmartRefreshLayout() {
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshAllData(true)
            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                refreshAllData(false)
            }
        })
    }

    // Offline, mPageNo is left unchanged and both indicators are stopped so the header or footer
    // does not keep spinning. Online, a load-more from page 3 requests page 4.
    private fun refreshAllData(refresh: Boolean) {
        if (networkConnected(this)) {
            if (refresh) {
                mPageNo = 1
            } else {
                mPageNo++
            }
            initData()
        } else {
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            toast("网络异常，请检查当前网络环境")
        }
    }

    private fun initData() {
        // Stops paging once mPageNo passes the server's page count. With mPageNo 4 and mPages 3,
        // no request is sent and the footer switches to "no more data". Page 1 (a refresh) is
        // always asked for, also when the server counted 0 pages.
        if (mPageNo > 1 && mPageNo > mPages) {
            toast("没有更多数据了")
            refreshLayout.finishLoadMoreWithNoMoreData()
            return
        }
        // Paging values are sent as strings in the POST parameters.
        var map = HashMap<String, String>()
        map["pageNo"] = mPageNo.toString()
        map["pageSize"] = mPageSize.toString()
        httpPost(
            url = "/business-product/v1/tribe/goods/ignoreSign/mall/list",
            params = map,
            clazz = MallListBean::class.java,
            success =  { dto ->
                mPages = dto?.data?.pages!!.toInt()
                refreshLayout.finishLoadMore(1000)

                if (mPageNo == 1) {
                    // On page 1 the list is cleared first, so a refresh replaces the goods instead
                    // of appending duplicates.
                    mGoods.clear()
                }

                mGoods.addAll(dto!!.data!!.list)

                mAdapter.setNewData(mGoods)
                mAdapter.notifyDataSetChanged()
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            },
            error = {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                // A failed load-more asks for the same page next time.
                if (mPageNo > 1) mPageNo--
                toast(it.message)
            }
        )
    }

    private fun initRV() {
        rv_mall.layoutManager = LinearLayoutManager(this)
        rv_mall.adapter = mAdapter
        // position is 0-based, so the stat event for the first item reports index 1.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            goToDetail(position)

            StatUtil.INSTANCE.onEvent("store_item", "index", (position + 1).toString())
        }
    }

    // mGoods[pos] is read when the request is built and again inside the success callback; a
    // refresh in between would make the second read use the new list.
    private fun goToDetail(pos: Int) {
        var map = HashMap<String, String>()
        map["goodsId"] = mGoods[pos].id.toString()
        httpPost(
            url = "/business-order/v1/tribe/order/toBuy",
            params = map,
            clazz = BaseDto::class.java,
            sh = {
                when (it.code) {
                    // Codes 30034 and 30035 only show the server's error text. Code 30036 shows
                    // BuyVipDialog, whose action opens JoinVipActivity2.
                    30034, 30035 -> {
                        toast(it.error_txt)
                    }
                    30036 -> {
                        BuyVipDialog {
                            startActivity(Intent(this, JoinVipActivity2::class.java))
                        }.showNow(supportFragmentManager, MallDetailActivity::class.java.name)
                    }
                }
            },
            success = { dto ->
                MallDetailActivity.start(this, mGoods[pos].id.toString())
            },
            error = {
                toast(it.message)
            }
        )
    }

    companion object {

        /**
         * 启动商城页
         *
         * 不带参数
         */
        fun start(context: Context) {
            // Needs only a Context: no extras are put on the intent.
            val intent = Intent()
            intent.setClass(context, MallActivity::class.java)
            context.startActivity(intent)
        }
    }
}
