/*
 * Builds the "my" tab: it shows the signed-in user's profile and earnings from the server, gates
 * most menu entries behind VIP status, runs a local image banner and shows or hides a tool section
 * based on a server setting. processUI wires every clickable view to onClick, then starts three
 * independent tasks: loadData, initBanner and requestToolConfig. loadData keeps the reply in
 * userDto and hands it to setUI, which also copies the VIP level into UserInfoManager. onClick,
 * showInfoByUserInfo and the banner listener then read UserInfoManager.isVipUser to choose between
 * opening a screen and offering membership through showBecomeVipDialog.
 */
package com.zensara.ytbl.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.maning.mndialoglibrary.MStatusDialog
import com.maning.mndialoglibrary.config.MDialogConfig
import com.zensara.ytbl.R
import com.zensara.ytbl.activity.JoinOurActivity
import com.zensara.ytbl.activity.MallActivity
import com.zensara.ytbl.activity.MyWalletActivity
import com.zensara.ytbl.activity.OrderListActivity
import com.zensara.ytbl.activity.SettingActivity
import com.zensara.ytbl.activity.VipCenterActivity
import com.zensara.ytbl.activity.WorkActivity
import com.zensara.ytbl.bean.IndexBannerBean
import com.zensara.ytbl.bean.ToolConfigBean
import com.zensara.ytbl.bean.UserBean
import com.zensara.ytbl.dialog.BuyVipDialog2
import com.zensara.ytbl.http.WebUrl
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.manager.UserInfoManager
import com.zensara.ytbl.util.StatUtil
import com.zensara.ytbl.util.dp2px
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.setBgRadius
import com.zensara.ytbl.util.setImage
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.visible
import com.youth.banner.BannerConfig
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.cloud_fragment_my2.*
import java.util.HashMap

/**
 * Serves as the click listener for all of its own views, so one when block in onClick routes every
 * tap.
 */
class MyFragment: AbsTabFragment(), View.OnClickListener {
    /**
     * The last user data from queryUserInfo. It stays null until a reply with data arrives, and
     * setUI reads only this field.
     */
    private var userDto: UserBean.DataBean? = null
    /**
     * Reloads only the user info. The banner and the tool setting are loaded once, in processUI.
     */
    override fun refresh() {
        loadData()
    }

    /**
     * Matches v against the synthetic view references by equality. A view not listed falls through
     * without doing anything, and the Intent made here is used only by the settings branch.
     */
    override fun onClick(v: View?) {
        val intent = Intent()
        when(v) {
            // Settings is the only entry here with no VIP check.
            iv_set -> {
                StatUtil.INSTANCE.onEvent("mine_setting_button")
                intent.setClass(activity, SettingActivity::class.java)
                startActivity(intent)
            }
            tv_my_order -> {
                StatUtil.INSTANCE.onEvent("mine_orderlistall_button")
                if (UserInfoManager.INSTANCE.isVipUser)//我的订单
                    startActivity(Intent(activity!!, OrderListActivity::class.java))
                else
                    showBecomeVipDialog()
            }
            tv_my_vip -> {//我的会员
                StatUtil.INSTANCE.onEvent("mine_mysubordinates_button")
                if(UserInfoManager.INSTANCE.isVipUser)
                startActivity(Intent(activity, VipCenterActivity::class.java))
                else showBecomeVipDialog()
            }
            tv_my_agent -> {//我的代理
                if(UserInfoManager.INSTANCE.isVipUser)
                    WorkActivity.start(activity!!)
                else showBecomeVipDialog()
            }
            tv_my_finance -> {//我的财务
                StatUtil.INSTANCE.onEvent("mine_store_button")
                if(UserInfoManager.INSTANCE.isVipUser)
                    MallActivity.start(activity!!)
                else showBecomeVipDialog()
            }
            // Each tool entry logs a group name, a row name and its position, and then they all
            // share showInfoByUserInfo. For example, tv_tool2_menu3 logs ("aide_tool", "up", "3"),
            // and tv_tool3_menu3 logs ("aide_tool", "down", "3").
            tv_tool1_menu1 -> {
                StatUtil.INSTANCE.onEvent("contact_tool","index","1")
                showInfoByUserInfo()
            }
            tv_tool1_menu2 -> {
                StatUtil.INSTANCE.onEvent("contact_tool","index","2")
                showInfoByUserInfo()
            }
            tv_tool1_menu3 -> {
                StatUtil.INSTANCE.onEvent("contact_tool","index","3")
                showInfoByUserInfo()
            }
            tv_tool1_menu4 -> {
                StatUtil.INSTANCE.onEvent("contact_tool","index","4")
                showInfoByUserInfo()
            }
            tv_tool1_menu5 -> {
                StatUtil.INSTANCE.onEvent("contact_tool","index","5")
                showInfoByUserInfo()
            }
            tv_tool1_menu6 -> {
                StatUtil.INSTANCE.onEvent("contact_tool","index","6")
                showInfoByUserInfo()
            }
            tv_tool2_menu1 -> {
                StatUtil.INSTANCE.onEvent("aide_tool","up","1")
                showInfoByUserInfo()
            }
            tv_tool2_menu2 -> {
                StatUtil.INSTANCE.onEvent("aide_tool","up","2")
                showInfoByUserInfo()
            }
            tv_tool2_menu3 -> {
                StatUtil.INSTANCE.onEvent("aide_tool","up","3")
                showInfoByUserInfo()
            }
            tv_tool2_menu4 -> {
                StatUtil.INSTANCE.onEvent("aide_tool","up","4")
                showInfoByUserInfo()
            }
            tv_tool2_menu5 -> {
                StatUtil.INSTANCE.onEvent("aide_tool","up","5")
                showInfoByUserInfo()
            }
            tv_tool2_menu6 -> {
                StatUtil.INSTANCE.onEvent("aide_tool","up","6")
                showInfoByUserInfo()
            }
            tv_tool2_menu7 -> {
                StatUtil.INSTANCE.onEvent("aide_tool","up","7")
                showInfoByUserInfo()
            }
            tv_tool3_menu1 -> {
                StatUtil.INSTANCE.onEvent("aide_tool","down","1")
                showInfoByUserInfo()
            }
            tv_tool3_menu2 -> {
                StatUtil.INSTANCE.onEvent("aide_tool","down","2")
                showInfoByUserInfo()
            }
            tv_tool3_menu3 -> {
                StatUtil.INSTANCE.onEvent("aide_tool","down","3")
                showInfoByUserInfo()
            }
            tv_tool3_menu4 -> {
                StatUtil.INSTANCE.onEvent("aide_tool","down","4")
                showInfoByUserInfo()
            }
            // Unlike the other gated entries, the wallet logs its event only for VIP users.
            cl_wallet -> {
                if(UserInfoManager.INSTANCE.isVipUser) {
                    StatUtil.INSTANCE.onEvent("mine_account")
                    startActivity(Intent(activity, MyWalletActivity::class.java))
                }else
                    showBecomeVipDialog()
            }

        }
    }

    /**
     * Tool entries open nothing. A VIP user sees a short status dialog with a fixed text and icon,
     * passed 1500 as its display time, and anyone else gets the membership offer.
     */
    private fun showInfoByUserInfo() {
        if (UserInfoManager.INSTANCE.isVipUser) {
            // The stroke uses the background color and zero width, so no border shows around the
            // dialog.
            val dialogConfig = MDialogConfig.Builder()
                .isWindowFullscreen(false)
                .setBackgroundWindowColor(Color.TRANSPARENT)
                .setBackgroundViewColor(Color.parseColor("#cc0B0B0B"))
                .setTextColor(Color.WHITE)
                .setTextSize(15f)
                .setStrokeColor(Color.parseColor("#cc0B0B0B"))
                .setStrokeWidth(0f)
                .setCornerRadius(10f)
                .setImgWidthAndHeight(40, 40)
                .setPadding(40,10,40,10)
                .build()
            // activity!! throws if the fragment is no longer attached when a tool entry is tapped.
            MStatusDialog(activity!!,dialogConfig).show(
                resources.getString(R.string.cloud_tool_fun),
                resources.getDrawable(R.mipmap.cloud_icon_tool_fun), 1500
            )
        }
        else
            showBecomeVipDialog()
    }

    /**
     * Shows the membership offer. Its callback opens JoinOurActivity on WebUrl.INSTANCE.contact
     * with "index" as the source. showNow adds the dialog at once, with the host activity's class
     * name as its tag, and throws if fragmentManager or activity is null.
     */
    private fun showBecomeVipDialog() {
        BuyVipDialog2("成为新手会员","解锁当前功能","加入新手特选"){
            JoinOurActivity.start(activity!!,"加入我们",WebUrl.INSTANCE.contact,"index")
        }.showNow(fragmentManager!!,activity!!.javaClass.name)
    }

    /**
     * The return type is Any, so a layout resource id can be returned here.
     */
    override fun getLayoutResOrView(): Any {
        return R.layout.cloud_fragment_my2
    }

    /**
     * Every view handled in onClick must be registered here, or its branch is never reached.
     */
    override fun processUI() {
        iv_set.setOnClickListener(this)
        tv_my_order.setOnClickListener(this)
        tv_my_vip.setOnClickListener(this)
        tv_my_agent.setOnClickListener(this)
        tv_my_finance.setOnClickListener(this)
        tv_tool1_menu1.setOnClickListener(this)
        tv_tool1_menu2.setOnClickListener(this)
        tv_tool1_menu3.setOnClickListener(this)
        tv_tool1_menu4.setOnClickListener(this)
        tv_tool1_menu5.setOnClickListener(this)
        tv_tool1_menu6.setOnClickListener(this)
        tv_tool2_menu1.setOnClickListener(this)
        tv_tool2_menu2.setOnClickListener(this)
        tv_tool2_menu3.setOnClickListener(this)
        tv_tool2_menu4.setOnClickListener(this)
        tv_tool2_menu5.setOnClickListener(this)
        tv_tool2_menu6.setOnClickListener(this)
        tv_tool2_menu7.setOnClickListener(this)
        tv_tool3_menu1.setOnClickListener(this)
        tv_tool3_menu2.setOnClickListener(this)
        tv_tool3_menu3.setOnClickListener(this)
        tv_tool3_menu4.setOnClickListener(this)
        cl_wallet.setOnClickListener(this)

        // The two requests are asynchronous, so the screen is filled in later by their callbacks.
        // initBanner works only with local images.
        loadData()
        initBanner()
        requestToolConfig()
    }

    /**
     * refresh runs before super, and the pager can call this before the view exists. The isVisible
     * && isAdded check in loadData keeps setUI away from views that are not there yet.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            refresh()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Sends an empty map as the request body. The user is expected to be identified by whatever
     * httpPost attaches.
     */
    private fun loadData() {
        httpPost<UserBean>(
            "/business-user/v1/tribe/user/queryUserInfo",
            HashMap<String,Any>(),
            success = {
                // A reply without data keeps the screen as it is.
                userDto = it?.data ?: return@httpPost
                if (isVisible&&isAdded) {
                    setUI()
                }
            },
            error = {
                toast(this,it.message)
            }
        )
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a user without a nickname is shown with
     * the masked mobile number.
     */
    private fun setUI() {
        if (TextUtils.isEmpty(userDto?.nickName)) {
            tv_user_phone.text = userDto?.hideMobile
        } else {
            tv_user_phone.text = userDto?.nickName
        }
        iv_header.setImage(userDto?.imageUrl)
        // The earnings and balance fields are shown exactly as the server sends them, with no
        // formatting.
        tv_today_income.text = userDto?.todayIncome
        tv_total_income.text = userDto?.totalIncome
        tv_account_balance.text = userDto?.balance
        // This throws if the response carried no vipLevel. The level is stored in
        // UserInfoManager before the badge below is drawn from it.
        UserInfoManager.INSTANCE.vipLevel = userDto?.vipLevel!!
        // Levels 1 to 4 each get their own image background and text color, for example level 3
        // gets cloud_ic_gold with #CB9E54. Level 0 and any level outside 0 to 4 get the same gray
        // shape with white text.
        when (userDto?.vipLevel) {
            0 -> {
                tv_vip.text = "普通用户"
                tv_vip.setBackgroundResource(R.drawable.cloud_shape_round_gray)
                tv_vip.setTextColor(Color.parseColor("#ffffff"))
            }
            1 -> {
                tv_vip.text = "铜级会员"
                tv_vip.setBackgroundResource(R.mipmap.cloud_ic_copper)
                tv_vip.setTextColor(Color.parseColor("#819ABE"))
            }
            2 -> {
                tv_vip.text = "银级会员"
                tv_vip.setBackgroundResource(R.mipmap.cloud_ic_silver)
                tv_vip.setTextColor(Color.parseColor("#878787"))
            }
            3 -> {
                tv_vip.text = "金级会员"
                tv_vip.setBackgroundResource(R.mipmap.cloud_ic_gold)
                tv_vip.setTextColor(Color.parseColor("#CB9E54"))
            }
            4 -> {
                tv_vip.text = "铂金会员"
                tv_vip.setBackgroundResource(R.mipmap.cloud_ic_platnum)
                tv_vip.setTextColor(Color.parseColor("#B16305"))
            }
            else -> {
                tv_vip.text = "普通用户"
                tv_vip.setBackgroundResource(R.drawable.cloud_shape_round_gray)
                tv_vip.setTextColor(Color.parseColor("#ffffff"))
            }
        }
    }

    /**
     * Fills the banner with three bundled drawables wrapped in ItemBannerBean. No network images
     * are used.
     */
    private fun initBanner() {
        val images = listOf(
            IndexBannerBean.ItemBannerBean(R.drawable.cloud_img_my_banner1),
            IndexBannerBean.ItemBannerBean(R.drawable.cloud_img_my_banner2),
            IndexBannerBean.ItemBannerBean(R.drawable.cloud_img_my_banner3)
        )
        banner.setImages(images)
        // The 8 dp corner radius is converted to pixels for the current screen before it is
        // applied.
        banner.setBgRadius(activity!!.dp2px(8))
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR)
        banner.setImageLoader(object : ImageLoader() {
            // Casts each item back to ItemBannerBean, so the list passed to setImages must hold
            // only that type, or a ClassCastException follows.
            override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                (path as IndexBannerBean.ItemBannerBean).also {
                    imageView!!.setImage(it.resId)
                }
            }
        })
        // The banner position starts at zero, and the +1 makes the first image log "1". Every
        // image leads to the same place, WorkActivity, for VIP users.
        banner.setOnBannerListener {
            StatUtil.INSTANCE.onEvent("mine_banner","index","${it+1}")
            if (UserInfoManager.INSTANCE.isVipUser)//banner事件
              WorkActivity.start(activity!!)
            else
                showBecomeVipDialog()
        }
        // start comes after the images, loader and listener are set, so the banner begins with its
        // full configuration.
        banner.start()
    }
    /**
     * Sends no body. A data value of exactly "0" hides tool_group, and any other value, null
     * included, shows it.
     */
    private fun requestToolConfig() {
        httpPost<ToolConfigBean>(
            "/business-user/v1/tribe/user/config",
            null,
            success = {
                // As in loadData, the reply may come after the view is gone.
                if (view == null) return@httpPost
                if (it?.data == "0")
                    tool_group.gone()
                else
                    tool_group.visible()
            },
            error = {
                toast(this, it.message)
            }
        )
    }
}
