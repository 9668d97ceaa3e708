/*
 * Builds the home feed list. Each entry carries an item type that picks one of the layouts
 * registered in init, and convert hands the view holder to a matching do* method. Each of those
 * methods casts the entry to its bean class, fills the views and sets click handlers that log a
 * StatUtil event and then open an activity or a dialog. Several handlers read UserInfoManager at
 * click time, so VIP and non-VIP users get different dialogs from the same row. Nested grids and
 * lists get a new layout manager and child adapter on every bind, and getSubtitleSS and
 * getIncomeSS build the styled text of the program card.
 */
package com.zensara.ytbl.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.maning.mndialoglibrary.MStatusDialog
import com.maning.mndialoglibrary.config.MDialogConfig
import com.zensara.ytbl.R
import com.zensara.ytbl.activity.JoinOurActivity
import com.zensara.ytbl.activity.MyWalletActivity
import com.zensara.ytbl.activity.TribalActivity
import com.zensara.ytbl.activity.WallActivity
import com.zensara.ytbl.activity.WorkActivity
import com.zensara.ytbl.bean.IndexBannerBean
import com.zensara.ytbl.bean.IndexCategaryBean
import com.zensara.ytbl.bean.IndexHotBean
import com.zensara.ytbl.bean.IndexProductBean
import com.zensara.ytbl.bean.IndexTitleBean
import com.zensara.ytbl.bean.IndexUserInfoBean
import com.zensara.ytbl.bean.IndexVideoBean
import com.zensara.ytbl.bean.IndexWallBean
import com.zensara.ytbl.dialog.BuyVipDialog2
import com.zensara.ytbl.http.WebUrl
import com.zensara.ytbl.manager.UserInfoManager
import com.zensara.ytbl.util.MyJzvdStd
import com.zensara.ytbl.util.StatUtil
import com.zensara.ytbl.util.dp2px
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.setImage
import com.zensara.ytbl.util.visible
import com.zensara.ytbl.view.CircleBar
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * The fragment is kept only to show dialogs, using its fragmentManager and the activity class name
 * as tag. Both are dereferenced with !!, so those clicks need the fragment attached to an
 * activity.
 */
class IndexAdapter(private val fragment:Fragment,data: List<MultiItemEntity>?)
    : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Maps each type constant to its layout. Several types share cloud_item_index_recyclerview and
     * differ only in the layout manager and child adapter set during binding. An entity whose
     * itemType has no entry here has no layout to inflate.
     */
    init {
        addItemType(ITEM_TYPE_VIDEO, R.layout.cloud_item_index_video)
        addItemType(ITEM_TYPE_WALLET, R.layout.cloud_item_index_wallet)
        addItemType(ITEM_TYPE_TITLE, R.layout.cloud_item_index_subtitle)
        addItemType(ITEM_TYPE_BANNER, R.layout.cloud_item_index_banner)
        addItemType(ITEM_TYPE_RECYCLER_CATEGARY_ONE, R.layout.cloud_item_index_recyclerview)
        addItemType(ITEM_TYPE_RECYCLER_CATEGARY_TWO, R.layout.cloud_item_index_tag)
        addItemType(ITEM_TYPE_RECYCLER_CATEGARY_THREE, R.layout.cloud_item_index_recyclerview)
        addItemType(ITEM_TYPE_RECYCLER_PRODUCT, R.layout.cloud_item_index_recyclerview)
        addItemType(ITEM_TYPE_RECYCLER_BOTTOM, R.layout.cloud_item_index_botom)
        addItemType(ITEM_TYPE_PROGRAM, R.layout.cloud_item_index_program)
        addItemType(ITEM_TYPE_WALL, R.layout.cloud_item_index_recyclerview)
        addItemType(ITEM_TYPE_TOOL, R.layout.cloud_item_index_tool)
    }

    /**
     * A null holder matches no branch, so nothing is bound. ITEM_TYPE_RECYCLER_BOTTOM has no
     * branch, so its layout is shown as inflated. Each branch casts item to one bean class, so an
     * entity whose type and class disagree throws ClassCastException.
     */
    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        when (helper?.itemViewType) {
            ITEM_TYPE_VIDEO -> doVideo(item, helper!!)
            ITEM_TYPE_WALLET -> doWallet(item, helper!!)
            ITEM_TYPE_TITLE -> doTitle(item, helper!!)
            ITEM_TYPE_BANNER -> doBanner(item, helper!!)
            ITEM_TYPE_RECYCLER_CATEGARY_ONE -> doCategoryOne(helper!!, item)
            ITEM_TYPE_RECYCLER_CATEGARY_TWO -> doCategoryTwo(helper!!)
            ITEM_TYPE_RECYCLER_CATEGARY_THREE -> doCategoryThree(helper!!, item)
            ITEM_TYPE_RECYCLER_PRODUCT -> doProduct(helper!!, item)
            ITEM_TYPE_PROGRAM -> doProgram(helper!!)
            ITEM_TYPE_WALL -> doWall(helper!!, item)
            ITEM_TYPE_TOOL -> doTool(helper!!)
        }
    }

    /**
     * The thumbnail and URL are set on every bind, and playback starts only from the play button
     * or the player's own start.
     */
    private fun doVideo(item: MultiItemEntity?, helper: BaseViewHolder) {
        val bean = item as IndexVideoBean
        val videoView = helper.getView<MyJzvdStd>(R.id.videoView)
        videoView.thumbImageView.setImageResource(R.mipmap.cloud_index_video_banner)
        videoView?.setUp(bean.url, "")
        val startVideo = helper.getView<ImageView>(R.id.iv_start_video)
        val des = helper.getView<TextView>(R.id.tv_des)
        // Both the button click and the player's start callback hide the button and description
        // and show the player, so the views match however playback began.
        startVideo.setOnClickListener {
            gone(startVideo)
            gone(des)
            visible(videoView)
            videoView?.startVideo()
        }
        videoView?.setOnStartStateAutoCompleteListener(object : MyJzvdStd.OnStartOnStateAutoCompleteListener {
            override fun onStartListener() {
                StatUtil.INSTANCE.onEvent("home_videoplay")
                gone(startVideo)
                gone(des)
                visible(videoView)
            }

            // On auto-complete the cover state returns: button and description visible, player
            // gone, ready for another play.
            override fun OnStateAutoCompleteListener() {
                visible(startVideo)
                visible(des)
                gone(videoView)
            }
        })
    }

    /**
     * Shows four income figures and a withdraw link to MyWalletActivity, only when the user exists
     * and vipLevel is not 0.
     */
    private fun doWallet(item: MultiItemEntity?, helper: BaseViewHolder) {
        val bean = item as IndexUserInfoBean
        val user = bean.userBean
        if (user == null || user.vipLevel == 0) {
            // 非会员不显示这个 view
            helper?.itemView?.layoutParams = ViewGroup.LayoutParams(0, 0)
            return
        }
        // Holders are recycled, so the size must be restored on each VIP bind. A holder collapsed
        // to 0 by 0 for a non-VIP entry would otherwise keep zero size when reused.
        helper?.itemView?.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        helper.setText(R.id.tv_today_income, user.todayIncome)
                .setText(R.id.tv_total_income, user.totalIncome)
                .setText(R.id.tv_monthly_income, user.monthIncome)
                .setText(R.id.tv_balance, user.balance)
        helper.getView<View>(R.id.tv_withdraw).setOnClickListener {
            StatUtil.INSTANCE.onEvent("home_account")
            mContext.startActivity(Intent(mContext, MyWalletActivity::class.java))
        }
    }

    /**
     * The add icon shows only when the title equals "我要上墙" exactly. The listener is set on every
     * bind, but a gone view takes no clicks, so only that title's icon opens WallActivity.
     */
    private fun doTitle(item: MultiItemEntity?, helper: BaseViewHolder) {
        val bean = item as IndexTitleBean
        helper.getView<ImageView>(R.id.iv_icon).setImageResource(bean.iconResId)
        helper.getView<TextView>(R.id.tv).text = bean!!.title
        val imgAdd = helper.getView<ImageView>(R.id.iv_right)
        if (bean.title == "我要上墙") {
            visible(imgAdd)
        } else {
            gone(imgAdd)
        }
        imgAdd.setOnClickListener {
            StatUtil.INSTANCE.onEvent("home_share_button")
            WallActivity.start(mContext)
        }
    }

    private fun doBanner(item: MultiItemEntity?, helper: BaseViewHolder) {
        val bean = item as IndexBannerBean

        val banner = helper.getView<Banner>(R.id.banner)
        banner.setImages(bean!!.banners)
        // Rounds the banner to 8 dp corners. The outline is rebuilt from the view's current size,
        // and setting clipToOutline below is what makes the content clip to it.
        banner.setOutlineProvider(object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, dp2px(mContext, 8).toFloat())
            }
        })
        banner.clipToOutline = true
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR)
                .setImageLoader(object : ImageLoader() {
                    // Every entry in bean.banners must be an ItemBannerBean, since each path is
                    // cast to it and its resId is loaded into the slide.
                    override fun displayImage(
                        context: Context?,
                        path: Any?,
                        imageView: ImageView?
                    ) {
                        val bannerItem = path as IndexBannerBean.ItemBannerBean
                        imageView!!.setImage(bannerItem.resId)
                    }
                })
        banner.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                // Logs a 1-based slide index: the first slide, position 0, is sent as "1".
                StatUtil.INSTANCE.onEvent("home_banner", "index", (position + 1).toString())
            }
        })
        // start comes after images, loader and style are set, so the banner runs with its full
        // configuration.
        banner.start()
    }

    /**
     * Three-column grid of category images. A child tap opens TribalActivity with a 1-based
     * number, so the third cell, position 2, passes 3.
     */
    private fun doCategoryOne(
        helper: BaseViewHolder,
        item: MultiItemEntity?
    ) {
        val rv = helper.getView<RecyclerView>(R.id.rv)
        rv.layoutManager = GridLayoutManager(mContext, 3)
        val bean = item as IndexCategaryBean
        val adapterCategaryOne =
            IndexCategaryOneAdapter(R.layout.cloud_item_index_categary_one, bean.imgs)
        rv.adapter = adapterCategaryOne
        adapterCategaryOne.setOnItemChildClickListener { _, _, position ->
            TribalActivity.start(mContext, position + 1, "index")
        }
    }

    /**
     * Both tag rows open the same JoinOurActivity page with the contact URL and source "index".
     */
    private fun doCategoryTwo(helper: BaseViewHolder) {
        helper.getView<LinearLayout>(R.id.ll_tag_top).setOnClickListener {
            JoinOurActivity.start(
                mContext!!,
                "加入我们",
                WebUrl.INSTANCE.contact,
                "index"
            )
        }
        helper.getView<LinearLayout>(R.id.ll_tag_btm).setOnClickListener {
            JoinOurActivity.start(
                mContext!!,
                "加入我们",
                WebUrl.INSTANCE.contact,
                "index"
            )
        }
    }

    /**
     * Three-column grid of hot items. Any item tap opens the join page, and the position is not
     * used.
     */
    private fun doCategoryThree(
        helper: BaseViewHolder,
        item: MultiItemEntity?
    ) {
        // 从左到右 从上到下
        val rv = helper.getView<RecyclerView>(R.id.rv)
        rv.layoutManager = GridLayoutManager(mContext, 3)
        val bean = item as IndexHotBean
        val adapterCategaryThree =
            IndexCategaryThreeAdapter(R.layout.cloud_item_index_categary_three, bean.data)
        rv.adapter = adapterCategaryThree
        adapterCategaryThree.setOnItemClickListener { adapter, view, position ->
            JoinOurActivity.start(
                mContext!!,
                "加入我们",
                WebUrl.INSTANCE.contact,
                "index"
            )
        }
    }

    /**
     * Two-column product grid, rebuilt with a new adapter on each bind.
     */
    private fun doProduct(helper: BaseViewHolder, item: MultiItemEntity?) {
        val rv = helper.getView<RecyclerView>(R.id.rv)
        rv.layoutManager = GridLayoutManager(mContext, 2)
        val bean = item as IndexProductBean
        val adapter = IndexProductAdapter(R.layout.cloud_item_index_product, bean.data)
        adapter.setOnItemClickListener { _, _, _ ->
        }
        rv.adapter = adapter
    }

    /**
     * Fills the three program cards with fixed gauge angles and fixed texts, then sets their click
     * handlers.
     */
    private fun doProgram(helper: BaseViewHolder) {
        helper.getView<CircleBar>(R.id.circleBar_top).setAngle(87)
        helper.getView<CircleBar>(R.id.circleBar_left).setAngle(73)
        helper.getView<CircleBar>(R.id.circleBar_right).setAngle(66)

        val subTitleTop =
            "  回报周期短 | 0成本投入 | 新手会员 | 返佣指数5星"
        val tv_subtitle_top = helper.getView<TextView>(R.id.tv_subtitle_top)
        val ssTop = getSubtitleSS(subTitleTop, "5星")
        ssTop.setSpan(ImageSpan(mContext, R.drawable.cloudicon__index_subtitle_top), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tv_subtitle_top.text = ssTop

        // getSubtitleSS colors from the marker to the end. For "长期稳定 返佣指数4星" with "4星", indexOf
        // gives 9 and the span covers indexes 9 to 11, the last two characters.
        helper.setText(R.id.tv_subtitle_left, getSubtitleSS("长期稳定 返佣指数4星", "4星"))
                .setText(R.id.tv_subtitle_right, getSubtitleSS("统筹区域 返佣指数5星", "5星"))
                .setText(R.id.tv_income_top, getIncomeSS("会员收入  6326元/月", "6326"))
                .setText(R.id.tv_cycle_top, getIncomeSS("收益周期  2.7天", "2.7"))
                .setText(R.id.tv_advisory_top, getIncomeSS("今日咨询  2518人", "2518"))
                .setText(R.id.tv_income_left, getIncomeSS("会员收入  10238元/月", "10238"))
                .setText(R.id.tv_cycle_left, getIncomeSS("收益周期  16.1天", "16.1"))
                .setText(R.id.tv_advisory_left, getIncomeSS("今日咨询  154人", "154"))
                .setText(R.id.tv_income_right, getIncomeSS("会员收入  28175元/月", "28175"))
                .setText(R.id.tv_cycle_right, getIncomeSS("收益周期  28.5天", "28.5"))
                .setText(R.id.tv_advisory_right, getIncomeSS("今日咨询  24人", "24"))

        // The top card and the join button open the join page without checking VIP status. The
        // card logs "home_iproject" with card number "1".
        helper.getView<ConstraintLayout>(R.id.cl_top).setOnClickListener {
            StatUtil.INSTANCE.onEvent("home_iproject", "index", "1")
            JoinOurActivity.start(
                mContext!!,
                "加入我们",
                WebUrl.INSTANCE.contact,
                "index"
            )
        }
        helper.getView<TextView>(R.id.tv_join_now).setOnClickListener {
            StatUtil.INSTANCE.onEvent("home_join_button")
            JoinOurActivity.start(
                mContext!!,
                "加入我们",
                WebUrl.INSTANCE.contact,
                "index"
            )
        }
        // Checks VIP status at click time. A VIP user gets a dialog whose action opens
        // WorkActivity, and anyone else gets a dialog whose action opens the join page. The stat
        // event carries card number "2".
        helper.getView<ConstraintLayout>(R.id.cl_left).setOnClickListener {
            StatUtil.INSTANCE.onEvent("home_iproject", "index", "2")
            if(UserInfoManager.INSTANCE.isVipUser()){
                BuyVipDialog2("正在更新项目素材", "即将开放", "立即传播",{
                    mContext.startActivity(Intent(mContext, WorkActivity::class.java))
                }).showNow(fragment.fragmentManager!!,fragment.activity!!::class.java.name)
            }else{
                BuyVipDialog2("成为新手会员", "解锁当前产品", "加入新手特选",{
                    JoinOurActivity.start(
                            mContext!!,
                            "加入我们",
                            WebUrl.INSTANCE.contact,
                            "index"
                    )
                }).showNow(fragment.fragmentManager!!,fragment.activity!!::class.java.name)
            }
        }
        // Same flow as the left card, logged with card number "3".
        helper.getView<ConstraintLayout>(R.id.cl_right).setOnClickListener {
            StatUtil.INSTANCE.onEvent("home_iproject", "index", "3")
            if(UserInfoManager.INSTANCE.isVipUser()){
                BuyVipDialog2("正在更新项目素材", "即将开放", "立即传播",{
                    mContext.startActivity(Intent(mContext, WorkActivity::class.java))
                }).showNow(fragment.fragmentManager!!,fragment.activity!!::class.java.name)
            }else{
                BuyVipDialog2("成为新手会员", "解锁当前产品", "加入新手特选",{
                    JoinOurActivity.start(
                            mContext!!,
                            "加入我们",
                            WebUrl.INSTANCE.contact,
                            "index"
                    )
                }).showNow(fragment.fragmentManager!!,fragment.activity!!::class.java.name)
            }
        }
    }

    /**
     * Horizontal list of wall entries built from bean.infos.
     */
    private fun doWall(helper: BaseViewHolder, item: MultiItemEntity?) {
        val rv = helper.getView<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        val bean = item as IndexWallBean
        val adapter =
            IndexWallAdapter(R.layout.cloud_item_index_categary_wall, bean!!.infos)
        adapter.setOnItemChildClickListener { adapter, view, position ->

        }
        rv.adapter = adapter
    }

    /**
     * A VIP user gets a short status dialog. Anyone else gets the same join dialog the program
     * cards show to non-VIP users.
     */
    private fun doTool(helper: BaseViewHolder) {
        helper.getView<ImageView>(R.id.iv_tool).setOnClickListener {
            if(UserInfoManager.INSTANCE.isVipUser()) {
                val config = MDialogConfig.Builder()
                        .isWindowFullscreen(false)
                        .setBackgroundWindowColor(Color.TRANSPARENT)
                        .setBackgroundViewColor(Color.parseColor("#cc0B0B0B")) // 显示框的颜色
                        .setTextColor(Color.WHITE) // 文字颜色
                        .setTextSize(15f)
                        .setStrokeColor(Color.parseColor("#cc0B0B0B")) // 描边的颜色
                        .setStrokeWidth(0f) // 描边的宽度（dp）
                        .setCornerRadius(10f) // 圆角大小（dp）
                        .setImgWidthAndHeight(40, 40) // 图片的宽高（dp）
                        .setPadding(40, 10, 40, 10) // 内容与边界的padding（dp）
                        .build()
                // The message and icon come from resources, and 1500 is passed as the display
                // duration.
                MStatusDialog(mContext, config).show(mContext.getString(R.string.cloud_tool_fun), mContext.getDrawable(R.mipmap.cloud_icon_tool_fun), 1500)
            }else{
                BuyVipDialog2("成为新手会员", "解锁当前产品", "加入新手特选",{
                    JoinOurActivity.start(
                            mContext!!,
                            "加入我们",
                            WebUrl.INSTANCE.contact,
                            "index"
                    )
                }).showNow(fragment.fragmentManager!!,fragment.activity!!::class.java.name)
            }
        }
    }

    // 设置 富文本字体 颜色
    private fun getSubtitleSS(text: String, startContent: String): SpannableString {
        // Colors from the first occurrence of startContent to the end of the text, not only
        // startContent itself. If startContent is absent, indexOf gives -1 and setSpan throws.
        val spannable = SpannableString(text)
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#EFB572")),
            text.indexOf(startContent),
            spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * Only the first occurrence of highlight is bold, 16sp and grey; the rest keeps the view's
     * style. For "收益周期  2.7天" with "2.7", the spans cover indexes 6 to 9. highlight must occur
     * in the text, or indexOf gives -1 and setSpan throws.
     */
    private fun getIncomeSS(text: String, highlight: String): SpannableString {
        val spannable = SpannableString(text)
        // All three spans share the same start and end. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge unstyled.
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#666666")),
            text.indexOf(highlight),
            text.indexOf(highlight) + highlight.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // AbsoluteSizeSpan takes pixels, so 16 sp is converted with AutoSizeUtils first.
        spannable.setSpan(
            AbsoluteSizeSpan(AutoSizeUtils.sp2px(mContext, 16f)),
            text.indexOf(highlight),
            text.indexOf(highlight) + highlight.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            text.indexOf(highlight),
            text.indexOf(highlight) + highlight.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * Equality goes by class alone, so any two IndexAdapter instances are equal whatever their
     * data or fragment.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return javaClass == other?.javaClass
    }

    /**
     * Hashes by class, which keeps it consistent with equals: equal adapters share one hash code.
     */
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }


    /**
     * Each value must be distinct and must match the itemType the entities report, because
     * addItemType and convert both key on it.
     */
    companion object {
        const val ITEM_TYPE_VIDEO: Int = 1
        const val ITEM_TYPE_TITLE: Int = 2
        const val ITEM_TYPE_BANNER: Int = 3
        const val ITEM_TYPE_RECYCLER_CATEGARY_ONE: Int = 4
        const val ITEM_TYPE_RECYCLER_CATEGARY_TWO: Int = 5
        const val ITEM_TYPE_RECYCLER_CATEGARY_THREE: Int = 6
        const val ITEM_TYPE_RECYCLER_PRODUCT: Int = 7
        const val ITEM_TYPE_RECYCLER_BOTTOM: Int = 8
        const val ITEM_TYPE_WALLET: Int = 9
        const val ITEM_TYPE_PROGRAM: Int = 10
        const val ITEM_TYPE_WALL: Int = 11
        const val ITEM_TYPE_TOOL: Int = 12
    }
}
