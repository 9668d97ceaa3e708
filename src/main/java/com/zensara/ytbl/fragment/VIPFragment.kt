/*
 * Shows one tab of a paged VIP list, posting tab, page number and page size to the server and
 * filling a RecyclerView from the replies. Pull-to-refresh resets the page to 1 and load-more
 * advances it. Both go through a network check before getData, which stops once the page passes
 * the last known page count. Each reply updates the tab's count in VipCenterActivity, stores the
 * page total, and replaces (page 1) or extends (later pages) the list the adapter shows.
 */
package com.zensara.ytbl.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zensara.ytbl.R
import com.zensara.ytbl.activity.VipCenterActivity
import com.zensara.ytbl.adapter.VipAdapter
import com.zensara.ytbl.base.BaseFragment
import com.zensara.ytbl.bean.VipBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.networkConnected
import com.zensara.ytbl.util.toast
import kotlinx.android.synthetic.main.cloud_fragment_vip.*
import kotlinx.android.synthetic.main.cloud_fragment_vip.view.*

/** index is the tab, kept in the arguments so that a fragment the system recreates keeps it. */
class VIPFragment() : BaseFragment() {
    constructor(index: Int) : this() {
        arguments = Bundle().apply { putInt("index", index) }
    }

    // Read from the arguments on every access, so a fragment built with the no-arg constructor and
    // no arguments throws here.
    val index get() = requireArguments().getInt("index")
    private        val mData      = mutableListOf<VipBean.DataBean.ListBean>()
    private val        mAdapter   by lazy { VipAdapter(mData, index == 0) }
    // Page to request next, starting at 1.
    private        var mPageNo    = 1
    private        var mPageSize = 10
    // Total page count from the last reply; it starts at 1 so the first request passes the page
    // guard.
    private        var mPages    = 1

    override fun getLayoutResOrView(): Any {
        return R.layout.cloud_fragment_vip
    }

    // getData runs first with page 1, before the adapter is attached.
    override fun processUI() {
        getData()
        initSmartRefreshLayout()
        rv_vip.layoutManager = LinearLayoutManager(activity)
        rv_vip.adapter = mAdapter
    }

    /**
     * 获取VIP列表的数据
     */
    private fun getData() {

        // Example: with 3 pages, a load-more after page 3 makes mPageNo 4, so no request is sent
        // and the layout is marked as having no more data.
        if(mPageNo > mPages) {
            toast("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86")
            refreshLayout.finishLoadMoreWithNoMoreData()
            refreshLayout.finishRefreshWithNoMoreData()
            return
        }
        val map = hashMapOf<String, String>()
        // The tab index is sent one-based, so tab 0 sends "1".
        map["type"] = (index+1).toString()
        map["pageNo"] = mPageNo.toString()
        map["pageSize"] = mPageSize.toString()
        httpPost("/business-user/v1/tribe/user/myVipList", map, VipBean::class.java, null,
                { vipBean ->
                    // The reply may come after the view is gone (the screen was left or recreated).
                    if (view == null) return@httpPost
                    // 更新数量
                    (activity as VipCenterActivity).upDataTabBean(index, vipBean?.data?.count)

                    // 更新页数
                    mPages = vipBean?.data?.pages!!.toInt()
                    // 结束上啦的动画效果
                    requireView().refreshLayout.finishLoadMore(1000)

                    // Page 1 replaces the list; later pages are appended to it.
                    if(mPageNo == 1) {
                        mData.clear()
                    }
                    mData.addAll(vipBean.data!!.list)
                    mAdapter.setNewData(mData)
                    mAdapter.notifyDataSetChanged()
                    requireView().refreshLayout.finishRefresh() // 结束刷新
                    requireView().refreshLayout.finishLoadMore() // 结束上啦
                }, {
            // Failure ends whichever animation was running.
            requireView().refreshLayout.finishRefresh()
            requireView().refreshLayout.finishLoadMore()
            // A failed load-more asks for the same page next time.
            if (mPageNo > 1) mPageNo--
            toast(it.message)
        })


    }

    /**
     * 初始化 SmartRefreshLayout
     */
    private fun initSmartRefreshLayout() {
        /*
         *  Description
         *      下拉刷新以及上拉加载更多的响应事件
         */
        // 是否启用下拉刷新
        requireView().refreshLayout.setEnableRefresh(true)
        // 是否启用上拉加载
        requireView().refreshLayout.setEnableLoadMore(true)

        /* 刷新监听的回调 */
        requireView().refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Load-more asks for the next page.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                refreshAllData(false)
            }

            // Refresh starts over from page 1.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshAllData(true)
            }
        })

    }

    // The page number changes only when the network is up, so an offline attempt leaves it
    // unchanged.
    private fun refreshAllData(refresh:Boolean) {
        when (activity.networkConnected()) {
            true -> {
                // Example: load-more at page 2 requests page 3.
                mPageNo = if(refresh) 1 else mPageNo+1
                getData()
            }
            else -> {
                // Ends the animation the layout started, since no request will end it.
                requireView().refreshLayout.finishRefresh() // 结束刷新
                requireView().refreshLayout.finishLoadMore() // 结束上啦
                toast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u5f53\u524d\u7f51\u7edc\u73af\u5883")
            }
        }
    }
}
