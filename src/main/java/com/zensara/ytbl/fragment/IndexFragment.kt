/*
 * Shows the user's balance and income figures from the user-info endpoint, and switches the banner
 * and action label by membership level. processUI sets two click handlers and then loads. refresh
 * reloads the same data without setting the handlers again. Each load posts an empty parameter
 * map. On success it writes four text fields and sets the banner views; on error it shows the
 * message as a toast.
 */
package com.zensara.ytbl.fragment

import android.content.Intent
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zensara.ytbl.R
import com.zensara.ytbl.activity.AboutUsActivity
import com.zensara.ytbl.activity.CloudBlackBoxActivity
import com.zensara.ytbl.bean.UserBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.invisible
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.visible
import android.widget.ImageView

class IndexFragment : AbsTabFragment() {
    override fun refresh() {
        loadData()
    }

    override fun getLayoutResOrView() = R.layout.cloud_fragment_index
    override fun processUI() {
        // This button always opens the same screen; only its label changes with vipLevel.
        requireView().findViewById<TextView>(R.id.tv_action).setOnClickListener {
            startActivity(Intent(activity, CloudBlackBoxActivity::class.java))
        }
        // This image is made visible only for vipLevel 0.
        requireView().findViewById<ImageView>(R.id.iv_banner).setOnClickListener {
            startActivity(Intent(activity, AboutUsActivity::class.java))
        }
        loadData()
    }

    private fun loadData() {
        httpPost<UserBean>(
            url = "/business-user/v1/tribe/user/queryUserInfo",
            params = hashMapOf<String, String>(),
            clazz = UserBean::class.java,
            success = {
                val data = it?.data
                requireView().findViewById<TextView>(R.id.tv_account_balance).text =
                    data?.balance
                requireView().findViewById<TextView>(R.id.tv_today_income).text =
                    data?.todayIncome
                requireView().findViewById<TextView>(R.id.tv_month_income).text =
                    data?.monthIncome
                requireView().findViewById<TextView>(R.id.tv_total_income).text =
                    data?.totalIncome
                // vipLevel 0: not yet a tribe member, show the join banner
                if (data?.vipLevel == 0) {
                    // Each branch sets all three views and the label, so a refresh after the level
                    // changes swaps the whole state.
                    invisible(requireView().findViewById<ConstraintLayout>(R.id.riv_banner))
                    gone(requireView().findViewById<Space>(R.id.space_top))
                    visible(requireView().findViewById<ImageView>(R.id.iv_banner))
                    requireView().findViewById<TextView>(R.id.tv_action).text = "立即加入部落"
                } else {
                    // Any level other than 0, including a null vipLevel when data is missing,
                    // takes this branch.
                    visible(requireView().findViewById<ConstraintLayout>(R.id.riv_banner))
                    invisible(requireView().findViewById<ImageView>(R.id.iv_banner))
                    visible(requireView().findViewById<Space>(R.id.space_top))
                    requireView().findViewById<TextView>(R.id.tv_action).text = "立即赚钱"
                }
            },
            error = {
                toast(this, it.message)
            }
        )
    }
}
