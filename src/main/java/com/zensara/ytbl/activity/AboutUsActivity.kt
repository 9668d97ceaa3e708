/*
 * Shows the company page as an image banner and logs analytics events when the page opens and when
 * the user leaves through the title bar back button.
 */
package com.zensara.ytbl.activity

import android.os.Bundle
import com.hjq.bar.TitleBar
import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.adapter.AboutBannerAdapter
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.util.StatUtil
import com.zensara.ytbl.view.bannerLayout.BannerLayout

class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_about_us)
        StatusBarUtil.setDarkMode(this)
        StatUtil.INSTANCE.onEvent("about_page")

        // The banner pages come from these four drawable resources, which are handed to
        // AboutBannerAdapter in this order.
        val imageResIds = mutableListOf<Int>()
        imageResIds.add(R.drawable.cloud_about1)
        imageResIds.add(R.drawable.cloud_about2)
        imageResIds.add(R.drawable.cloud_about3)
        imageResIds.add(R.drawable.cloud_about4)

        val adapter = AboutBannerAdapter(this, imageResIds)
        findViewById<BannerLayout>(R.id.banner_layout).setAdapter(adapter)

        initListener()
    }

    private fun initListener() {
        // The title bar back button logs its own event before finishing. The system back key goes
        // around this listener and logs nothing here.
        findViewById<TitleBar>(R.id.titleBar).leftView.setOnClickListener {
            StatUtil.INSTANCE.onEvent("about_return_button")
            finish()
        }
    }
}
