package com.zensara.ytbl.fragment

import android.os.Bundle
import android.widget.TextView
import com.yalantis.ucrop.util.ScreenUtils
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseFragment
import com.zensara.ytbl.bean.MyWalletBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.SpanStrUtils
import com.zensara.ytbl.util.networkConnected
import com.zensara.ytbl.util.toast

/**
 * position is the tab index and picks the timeFlag sent with the wallet request. For example,
 * position 2 sends "3". It is kept in the arguments, so a fragment the system recreates keeps it.
 */
class IncomeDetailFragment() : BaseFragment() {
    constructor(position: Int) : this() {
        arguments = Bundle().apply { putInt("position", position) }
    }

    val position get() = requireArguments().getInt("position")
    override fun getLayoutResOrView() = R.layout.cloud_fragment_income_detail
    override fun processUI() {
        requestMyWalletData()
    }

    private fun requestMyWalletData() {
        // Offline, no request is made and the fields keep whatever they already showed.
        if (!networkConnected(activity)) {
            toast(this, "网络异常，请检查当前网络环境")
        } else {
            // timeFlag is 1-based, one past the tab position
            val params = hashMapOf<String, String>().apply {
                put("timeFlag", (position + 1).toString())
            }
            // On success, two counts get a "个" suffix and four amounts get a ¥ prefix. If a count
            // is null, the string template prints "null个"; a null amount shows the ¥ alone.
            httpPost<MyWalletBean>(url = "/business-financial/v1/tribe/pay/myPurse",
                params = params,
                clazz = MyWalletBean::class.java,
                success = {
                    // The reply may come after the view is gone (the screen was left or recreated).
                    if (view == null) return@httpPost
                    requireView().findViewById<TextView>(R.id.tv_sell_income).text =
                        "${it?.data?.saleTotal}个"
                    requireView().findViewById<TextView>(R.id.tv_recruit_meb_income).text =
                        "${it?.data?.recruitMemberTotal}个"
                    requireView().findViewById<TextView>(R.id.tv_estimated_commission).text =
                        SpanStrUtils.createBuilder("¥").setTextSize(
                            ScreenUtils.dip2px(activity, 12f)
                        )
                            .append(it?.data?.percentage ?: "")
                            .setTextSize(
                                ScreenUtils.dip2px(activity, 14f)
                            )
                            .create()
                    requireView().findViewById<TextView>(R.id.tv_commission).text =
                        SpanStrUtils.createBuilder("¥").setTextSize(
                            ScreenUtils.dip2px(activity, 12f)
                        )
                            .append(it?.data?.commission ?: "")
                            .setTextSize(
                                ScreenUtils.dip2px(activity, 14f)
                            )
                            .create()
                    requireView().findViewById<TextView>(R.id.tv_platform_bonus).text =
                        SpanStrUtils.createBuilder("¥").setTextSize(
                            ScreenUtils.dip2px(activity, 12f)
                        )
                            .append(it?.data?.platformAward ?: "")
                            .setTextSize(
                                ScreenUtils.dip2px(activity, 14f)
                            )
                            .create()
                    requireView().findViewById<TextView>(R.id.tv_regional_dividend).text =
                        SpanStrUtils.createBuilder("¥").setTextSize(
                            ScreenUtils.dip2px(activity, 12f)
                        )
                            .append(it?.data?.redpackage ?: "")
                            .setTextSize(
                                ScreenUtils.dip2px(activity, 14f)
                            )
                            .create()
                },
                error = {
                    toast(this, it.message)
                })
        }
    }
}
