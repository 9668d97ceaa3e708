/*
 * Builds a scrolling home tab as one ordered list of typed rows (video, user info, banner, titled
 * sections, wall, tools) shown by a single IndexAdapter, then patches that list from server
 * replies. processUI builds the list and adapter and then fires three requests: user info fills
 * row 1, tool config may drop the last two rows, and the order-status reply picks a dialog. A
 * child-detach listener stops the playing video when its row scrolls away. Playback is released on
 * pause and whenever the tab is hidden.
 */
package com.zensara.ytbl.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.kongzue.dialog.interfaces.OnDismissListener
import com.kongzue.dialog.v3.CustomDialog
import com.zensara.ytbl.R
import com.zensara.ytbl.activity.JoinVipActivity2
import com.zensara.ytbl.adapter.IndexAdapter
import com.zensara.ytbl.bean.GetBuyVipBean
import com.zensara.ytbl.bean.IndexBannerBean
import com.zensara.ytbl.bean.IndexProgramlBean
import com.zensara.ytbl.bean.IndexTitleBean
import com.zensara.ytbl.bean.IndexToolBean
import com.zensara.ytbl.bean.IndexUserInfoBean
import com.zensara.ytbl.bean.IndexVideoBean
import com.zensara.ytbl.bean.IndexWallBean
import com.zensara.ytbl.bean.ToolConfigBean
import com.zensara.ytbl.bean.UserBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.MyJzvdStd
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.visible
import kotlinx.android.synthetic.main.cloud_fragment_index3.*

class IndexFragment3 : AbsTabFragment() {

    // Assigned in processUI and replaced in requestToolConfig. The success callback of
    // refreshUserInfo calls notifyItemChanged on it.
    private lateinit var mAdapter: IndexAdapter
    // The row order is relied on by index elsewhere. Row 0 must be the video row for the dismiss
    // listener, row 1 must be the IndexUserInfoBean for refreshUserInfo, and the last two rows are
    // the tool title and tool list.
    private var mData: MutableList<MultiItemEntity>? = null
    // Holds the data from the last successful queryUserInfo reply. It is null before that reply
    // arrives or when the reply carries no data.
    private var mUserInfoBean: UserBean.DataBean? = null

    override fun getLayoutResOrView(): Any = R.layout.cloud_fragment_index3

    // Rebuilds the whole list and adapter and sends every request again.
    override fun refresh() {
        processUI()
    }


    override fun onPause() {
        super.onPause()
        // Jzvd.releaseAllVideos is static, so it stops any player in the app, not just this tab's.
        Jzvd.releaseAllVideos()
    }

    // Becoming visible refetches user info; being hidden stops playback.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            Jzvd.releaseAllVideos()
        } else {
            refreshUserInfo()
        }
    }


    override fun processUI() {
        // A fresh layout manager is set on each processUI call, because processUI also runs on
        // refresh.
        recyclerView.layoutManager = LinearLayoutManager(activity)

        mData = mutableListOf<MultiItemEntity>(
                IndexVideoBean("https://img.app.example/files/tribe/video/market.mp4"),
                IndexUserInfoBean(),

                IndexBannerBean(
                        listOf(
                                IndexBannerBean.ItemBannerBean(R.drawable.cloud_img_index_banner1),
                                IndexBannerBean.ItemBannerBean(R.drawable.cloud_img_index_banner2),
                                IndexBannerBean.ItemBannerBean(R.drawable.cloud_img_index_banner3)
                        )
                ),

                IndexTitleBean(R.mipmap.cloud_icon_index_tip, "云推方案"),
                IndexProgramlBean(),

                IndexTitleBean(R.mipmap.cloud_icon_index_tip, "我要上墙"),
                IndexWallBean(
                        listOf(
                                IndexWallBean.ItemImageBean(R.drawable.cloud_index_wall1, "赵女士", "湖南长沙", "服务员", "我们都是普通人，没啥门道，也没啥能耐。一个礼拜赚个好几百，也不贪心，知足常乐。"),
                                IndexWallBean.ItemImageBean(R.drawable.cloud_index_wall2, "孙先生", "山西运城", "工人", "就这点工资只能养活自己。现在还没结婚，但也想让父母过的好一点。这个月赚了两千多希望后面会更好。"),
                                IndexWallBean.ItemImageBean(R.drawable.cloud_index_wall3, "孙女士", "安徽芜湖", "营业员", "一直想自己开店，但也知道房租不得了，其他开销也大。现在好了，直接在手机上发货，省去一大笔开销。"),
                                IndexWallBean.ItemImageBean(R.drawable.cloud_index_wall4, "周先生", "河北保定", "职员", "为了买口罩便宜才加入的，没想到分享给别人我还能赚钱。别人还能分享。有钱大家一起赚，后悔来晚了。"),
                        )
                ),

                IndexTitleBean(R.mipmap.cloud_icon_index_tip, "云推工具"),
                IndexToolBean()
        )
        // The adapter is built from mData, so the fixed indices above must hold when it is built.
        mAdapter = IndexAdapter(this, mData)
        recyclerView.adapter = mAdapter

        // Both requests run asynchronously and may return in either order. Removing rows from the
        // tail leaves index 1 in place either way.
        refreshUserInfo()
        requestToolConfig()

        // processUI runs again on refresh(), so the listener added last time is dropped first.
        recyclerView.clearOnChildAttachStateChangeListeners()
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            override fun onChildViewDetachedFromWindow(view: View) {
                // Rows without these ids return null, and a null videoView makes the handler do
                // nothing.
                val videoView = view.findViewById<MyJzvdStd>(R.id.videoView)
                val ivStartVideo = view.findViewById<ImageView>(R.id.iv_start_video)
                val tvDes = view.findViewById<TextView>(R.id.tv_des)
                if (videoView != null && Jzvd.CURRENT_JZVD != null) {
                    // Detaching a video row whose source lacks the current URL leaves the playing
                    // video alone.
                    if (!videoView.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)) return
                    // A player in fullscreen keeps playing even when its row leaves the screen.
                    if (Jzvd.CURRENT_JZVD != null &&
                            Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                        // Puts the row back to its cover state before releasing: the start icon
                        // and description show and the player hides.
                        ivStartVideo?.visible()
                        tvDes?.visible()
                        videoView?.gone()
                        Jzvd.releaseAllVideos()
                    }
                }
            }

        })

        // Status 0 shows the first dialog and status 1 the VIP dialog. Any other status, a null
        // status, or an error does nothing.
        httpPost("/business-order/v1/tribe/order/getBuyVipInfo", hashMapOf(), GetBuyVipBean::class.java, success = {
            val orderId = it?.data?.orderId
            val status = it?.data?.status
            if (status != null && status == 0) {
                CustomDialog.show(activity!! as AppCompatActivity, R.layout.cloud_dialog_first) { dialog, v ->
                    dialog.isCancelable = true
                    val ivClose = v.findViewById<ImageView>(R.id.iv_close)
                    val ivAction = v.findViewById<ImageView>(R.id.iv_action)
                    // The close and action buttons both just dismiss, so either one leads to
                    // onDismiss and the autoplay.
                    ivClose.setOnClickListener {
                        dialog.doDismiss()
                    }
                    ivAction.setOnClickListener {
                        dialog.doDismiss()
                    }
                }.setOnDismissListener(object : OnDismissListener {
                    override fun onDismiss() {
                        // If row 0 is not bound (for example, scrolled away), viewHolder is null
                        // and every call below is skipped.
                        val viewHolder = recyclerView.findViewHolderForAdapterPosition(0)
                        val ivStartVideo = viewHolder?.itemView?.findViewById<ImageView>(R.id.iv_start_video)
                        val tvDes = viewHolder?.itemView?.findViewById<TextView>(R.id.tv_des)
                        val videoView = viewHolder?.itemView?.findViewById<MyJzvdStd>(R.id.videoView)
                        videoView?.visible()
                        tvDes?.gone()
                        ivStartVideo?.gone()
                        // Playback starts before the switch to fullscreen, so the video opens
                        // already playing in fullscreen.
                        videoView?.startVideo()
                        videoView?.gotoScreenFullscreen()
                    }
                })
            } else if (status != null && status == 1) {
                CustomDialog.show(activity!! as AppCompatActivity, R.layout.cloud_dialog_buy_vip_tab) { dialog, v ->
                    dialog.isCancelable = true
                    val ivAction = v.findViewById<ImageView>(R.id.iv_action)
                    ivAction.setOnClickListener {
                        // orderId comes from the same reply and may be null, in which case a null
                        // extra is passed.
                        startActivity(Intent(activity!!, JoinVipActivity2::class.java).apply {
                            putExtra("orderId", orderId)
                        })
                        dialog.doDismiss()
                    }
                }
            }
        }, error = {

        })

    }

    // Shared by processUI and setUserVisibleHint, so it can run many times; each success
    // overwrites mUserInfoBean.
    private fun refreshUserInfo() {
        httpPost("/business-user/v1/tribe/user/queryUserInfo", hashMapOf(), UserBean::class.java, success = {
            mUserInfoBean = it?.data
            (mData!![1] as IndexUserInfoBean).apply {
                userBean = mUserInfoBean
                // Only row 1 rebinds; the video row and the rest are untouched.
                mAdapter.notifyItemChanged(1)
            }
        }, error = {
            toast(it.message)
        })
    }

    // A data value of "0" hides the tool section; any other value, or null, keeps it.
    private fun requestToolConfig() {
        httpPost("/business-user/v1/tribe/user/config", clazz = ToolConfigBean::class.java, success = {
            if (it?.data == "0") {
                // Drop the last two items: the tool section title and the tool list
                mData?.removeAt(mData!!.size - 1)
                // The size is re-read after the first removal. With 10 rows, index 9 goes first
                // and then index 8, leaving 8 rows.
                mData?.removeAt(mData!!.size - 1)
                // A new adapter is set instead of notifying the old one, so every row rebinds.
                mAdapter = IndexAdapter(this, mData)
                recyclerView.adapter = mAdapter
            }
        }, error = {
            toast(it.message)
        })
    }

    // Back presses are consumed here with no effect.
    fun onBackPressed() = Unit
}
