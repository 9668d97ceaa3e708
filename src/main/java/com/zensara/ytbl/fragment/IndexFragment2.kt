/*
 * Builds a home tab as one RecyclerView: processUI fills a fixed list of row beans, hands it to
 * IndexAdapter, then sends three POST requests. Two of them write their results into the beans at
 * known positions and rebind only that row. The third shows a dialog chosen by the returned
 * status. Video playback through Jzvd is stopped on pause, when the tab is hidden, and when the
 * row holding the playing video leaves the window.
 */
package com.zensara.ytbl.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.kongzue.dialog.v3.CustomDialog
import com.zensara.ytbl.R
import com.zensara.ytbl.activity.JoinVipActivity2
import com.zensara.ytbl.adapter.IndexAdapter
import com.zensara.ytbl.bean.GetBuyVipBean
import com.zensara.ytbl.bean.IndexBottomBean
import com.zensara.ytbl.bean.IndexCategaryBean
import com.zensara.ytbl.bean.IndexHotBean
import com.zensara.ytbl.bean.IndexProductBean
import com.zensara.ytbl.bean.IndexTagBean
import com.zensara.ytbl.bean.IndexTitleBean
import com.zensara.ytbl.bean.IndexUserInfoBean
import com.zensara.ytbl.bean.IndexVideoBean
import com.zensara.ytbl.bean.UserBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.MyJzvdStd

import kotlinx.android.synthetic.main.cloud_fragment_index2.*

class IndexFragment2 : AbsTabFragment() {

    override fun getLayoutResOrView(): Any {
        return R.layout.cloud_fragment_index2
    }

    // Assigned in processUI, which runs before any request is sent, so every callback that uses it
    // sees it set.
    private lateinit var mAdapter: IndexAdapter

    // Filled from the user info response and written into the row at position 1.
    private var mUserInfoBean: UserBean.DataBean? = null
    // Row order matters: callbacks write to positions 1 (IndexUserInfoBean) and 9
    // (IndexProductBean) by index, so adding or moving an entry before them breaks those casts.
    private var mData: List<MultiItemEntity>? = null

    override fun onPause() {
        super.onPause()
        // Stops any playing video when the fragment pauses, so playback does not continue off
        // screen.
        Jzvd.releaseAllVideos()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only hiding releases players; becoming visible again does not restart playback.
        if (!isVisibleToUser) {
            // 切换其他栏目
            Jzvd.releaseAllVideos()
        }
    }

    override fun processUI() {

        recyclerView.layoutManager = LinearLayoutManager(activity)

        // Indices: 0 video, 1 user info, 2 title, 3 categories, 4 title, 5 tags, 6 title, 7 hot
        // items, 8 title, 9 products, 10 bottom, giving 11 rows.
        mData = listOf(
            IndexVideoBean("https://img.video.example/files/tribe/video/market.mp4"),
            IndexUserInfoBean(),
            IndexTitleBean(R.mipmap.cloud_icon_index_title_1, "传播收益"),
            IndexCategaryBean(
                listOf(
                    IndexCategaryBean.ItemImageBean(R.mipmap.cloud_img_index_categary_1, "区域分红", "首月保底58元"),
                    IndexCategaryBean.ItemImageBean(R.mipmap.cloud_img_index_categary_2, "代理销售", "实力强 赚钱多"),
                    IndexCategaryBean.ItemImageBean(R.mipmap.cloud_img_index_categary_3, "平台奖励", "招募佣金"),
                )
            ),
            IndexTitleBean(R.mipmap.cloud_icon_index_title_2, "云推部落给你"),
            IndexTagBean(),
            IndexTitleBean(R.mipmap.cloud_icon_index_title_3, "你只需要做的"),
            IndexHotBean(
                listOf(
                    IndexHotBean.ItemImageBean(R.mipmap.cloud_img_index_categary_4, "加入我们", "加入即赚钱"),
                    IndexHotBean.ItemImageBean(R.mipmap.cloud_img_index_categary_5, "分享消息", "轻松招募"),
                    IndexHotBean.ItemImageBean(R.mipmap.cloud_img_index_categary_6, "赚到了钱", "一起收钱"),
                )
            ),
            IndexTitleBean(R.mipmap.cloud_icon_index_title_4, "热销商品"),
            IndexProductBean(),
            IndexBottomBean()
        )
        // The adapter shares this list, so changing a bean in place and then calling
        // notifyItemChanged is enough to redraw that row.
        mAdapter = IndexAdapter(this, mData)
        this@IndexFragment2.recyclerView.adapter = mAdapter

        httpPost(
            "/business-product/v1/tribe/goods/ignoreSign/showGoodsList", clazz = IndexProductBean::class.java,
            success = {
                if (mData != null && mData!![9] != null) {
                    (mData!![9] as IndexProductBean).data = it?.data
                    // Rebinds only the product row; the other rows keep their views.
                    mAdapter.notifyItemChanged(9)
                }
            },
            error = {

            }
        )

        // On success the bean at position 1 gets the user data; on failure the error message is
        // shown as a toast.
        httpPost(url = "/business-user/v1/tribe/user/queryUserInfo", clazz = UserBean::class.java,
            success = {
                mUserInfoBean = it?.data
                (mData!![1] as IndexUserInfoBean).userBean = mUserInfoBean
                mAdapter.notifyItemChanged(1)
            },
            error = {
                this.toast(it.message)
            })

        // processUI runs again on refresh(), so the listener added last time is dropped first.
        recyclerView.clearOnChildAttachStateChangeListeners()
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvdStd = view.findViewById<MyJzvdStd>(R.id.videoView)
                jzvdStd?.let {
                    val jzvd = Jzvd.CURRENT_JZVD;
                    // Acts only when the detached row's player holds the URL that Jzvd is
                    // currently playing, so scrolling other rows away leaves playback alone.
                    if (jzvd != null && jzvdStd.jzDataSource.containsTheUrl(jzvd.jzDataSource.currentUrl)) {
                        // A fullscreen player keeps playing even when its list row scrolls away.
                        if (jzvd.screen != Jzvd.SCREEN_FULLSCREEN) {
                            Jzvd.releaseAllVideos();
                        }
                    }
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {}
        })

        //        http获取是否已经完成更新信息并支付
        httpPost(url = "/business-order/v1/tribe/order/getBuyVipInfo", clazz = GetBuyVipBean::class.java,
            success = {
                val orderId = it?.data?.orderId
                it?.data?.status?.let {
                    // Status 0 opens the first dialog, where both buttons only dismiss it; status
                    // 1 opens the buy dialog; any other status or a null status shows nothing.
                    when (it) {
                        0 -> {
                            CustomDialog.show(
                                activity!! as AppCompatActivity, R.layout.cloud_dialog_first
                            ) { dialog, view ->
                                dialog.setCancelable(true)
                                val ivCancel = view.findViewById<ImageView>(R.id.iv_cancel)
                                val ivAction = view.findViewById<ImageView>(R.id.iv_action)
                                ivCancel.setOnClickListener { dialog.doDismiss() }
                                ivAction.setOnClickListener { dialog.doDismiss() }
                            }.setOnDismissListener {
                            }
                        }
                        1 -> {
                            CustomDialog.show(
                                activity!! as AppCompatActivity, R.layout.cloud_dialog_buy_vip_tab
                            ) { dialog, view ->
                                dialog.setCancelable(true)
                                val ivAction = view.findViewById<ImageView>(R.id.iv_action)
                                ivAction.setOnClickListener {
                                    // orderId was read before the status check and may be null; it
                                    // is passed under the key "orderId".
                                    val intent = Intent(activity!!, JoinVipActivity2::class.java)
                                    intent.putExtra("orderId", orderId)
                                    startActivity(intent)
                                    dialog.doDismiss()
                                }
                            }
                        }
                    }
                }
            }, error = {})

    }

    // Rerunning processUI builds a new list and adapter, sends all three requests again, and
    // replaces the attach listener.
    override fun refresh() {
        processUI()
    }

    // The body is empty, so a back press routed here does nothing.
    fun onBackPressed() {

    }
}
