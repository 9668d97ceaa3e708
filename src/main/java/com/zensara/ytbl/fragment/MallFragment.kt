/*
 * Shows a paged goods list in a RecyclerView wrapped in a SmartRefreshLayout. The state is
 * mPageNo, mPages and mGoods, a list that the adapter displays directly. Pull-to-refresh resets to
 * page 1 and load-more moves to the next page; both go through refreshAllData into initData.
 * initData posts the page request, then clears or appends goods on success. Tapping an item posts
 * a toBuy check for that goods id, which can show a toast, offer the VIP dialog or open the detail
 * screen.
 */
package com.zensara.ytbl.fragment

import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zensara.ytbl.R
import com.zensara.ytbl.activity.JoinVipActivity2
import com.zensara.ytbl.activity.MallDetailActivity
import com.zensara.ytbl.adapter.GoodsListAdapter
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.bean.MallListBean
import com.zensara.ytbl.dialog.BuyVipDialog
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.StatUtil
import com.zensara.ytbl.util.networkConnected
import com.zensara.ytbl.util.toast

class MallFragment : AbsTabFragment() {

    /**
     * Page that initData requests next; it starts at 1, is reset to 1 on refresh, rises on
     * load-more and drops back when a load-more fails.
     */
    private var mPageNo = 1
    private var mPageSize = 10
    /**
     * Page count from the last successful response, compared with mPageNo to stop load-more.
     */
    private var mPages = 1
    private val mGoods: MutableList<MallListBean.DataBean.ListBean> = ArrayList()
    /**
     * The adapter is built on mGoods, so each page's results are written into this same list
     * before the adapter is notified.
     */
    private val mAdapter = GoodsListAdapter(mGoods)

    override fun getLayoutResOrView(): Any {
        return R.layout.cloud_fragment_mall
    }

    override fun processUI() {
        // The first call runs with mPageNo at 1, so the first page is requested when the view is
        // set up.
        initData()
        initRV()
        initSmartRefreshLayout()

        val ss = SpannableString("直接分享赚分佣 会员7折购买")
        // Enlarges characters 10 up to 12 (exclusive), the "7折" part, to 18 dp; these indices must
        // follow any change to the text.
        ss.setSpan(AbsoluteSizeSpan(18, true), 10, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_tip).text = ss
    }

    private fun initSmartRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    refreshAllData(false)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    refreshAllData(true)
                }
            })
    }

    /**
     * Without network the page number stays the same and both spinners are stopped, so the layout
     * does not stay stuck in a loading state.
     */
    private fun refreshAllData(refresh: Boolean) {
        if (networkConnected(activity)) {
            if (refresh) {
                mPageNo = 1
            } else {
                mPageNo += 1
            }
            initData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            toast("网络异常，请检查当前网络环境")
        }
    }

    private fun initData() {
        // Past the last page, no request is sent and load-more is marked finished. Only a refresh,
        // which resets to page 1, passes this check again, also when the server counted 0 pages.
        if (mPageNo > 1 && mPageNo > mPages) {
            // For example, with mPages 3, a load-more after page 3 makes mPageNo 4, so this branch
            // runs and no request is sent.
            toast("没有更多数据了")
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .finishLoadMoreWithNoMoreData()
            return
        }

        val map: MutableMap<String, String> = HashMap()
        map["pageNo"] = mPageNo.toString()
        map["pageSize"] = mPageSize.toString()
        httpPost(
            "/business-product/v1/tribe/goods/ignoreSign/mall/list",
            map,
            MallListBean::class.java,
            success = { bean ->
                mPages = bean?.data?.pages!!.toInt()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMore(1000)
                if (mPageNo == 1) {
                    // Page 1 replaces the list, so a refresh drops the old goods; later pages
                    // append, so with pageSize 10, page 2 adds items 11 to 20.
                    mGoods.clear()
                }
                mGoods.addAll(bean!!.data!!.list)
                mAdapter.setNewData(mGoods)
                mAdapter.notifyDataSetChanged()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMore()
            },
            error = {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                // A failed load-more asks for the same page next time.
                if (mPageNo > 1) mPageNo--
                toast(it.message)
            }
        )
    }

    private fun initRV() {
        requireView().findViewById<RecyclerView>(R.id.rv_mall).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_mall).adapter = mAdapter

        // pos indexes mGoods directly, so the adapter and the list must stay the same object.
        mAdapter.setOnItemClickListener { _, _, pos ->
            goToDetail(pos)

            // Reports a 1-based position, so a tap on pos 0 is sent as "1".
            StatUtil.INSTANCE.onEvent("store_item", "index", (pos + 1).toString())
        }
    }

    private fun goToDetail(pos: Int) {
        val map: MutableMap<String, String> = HashMap()
        map["goodsId"] = mGoods[pos].id.toString()
        httpPost(
            "/business-order/v1/tribe/order/toBuy",
            map,
            BaseDto::class.java,
            { it: BaseDto ->
                if (it.code != 200) {
                    // Codes 30034 and 30035 show the server's error text, and 30036 offers the VIP
                    // dialog, whose action opens JoinVipActivity2; any other non-200 code does
                    // nothing in this callback.
                    when (it.code) {
                        30034, 30035 -> toast(it.error_txt)
                        30036 -> BuyVipDialog {
                            startActivity(
                                Intent(
                                    activity,
                                    JoinVipActivity2::class.java
                                )
                            )
                        }.showNow(
                            fragmentManager!!,
                            MallDetailActivity::class.java.name
                        )
                    }
                }
            },
            {
                // The second callback opens the detail screen for the same goods id; it needs the
                // fragment to still be attached to its activity.
                MallDetailActivity.start(activity!!, mGoods[pos].id.toString())
            },
            { }
        )
    }

    /**
     * Left empty; the list reloads only through the refresh layout's listener.
     */
    override fun refresh() {

    }
}
