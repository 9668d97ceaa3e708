/*
 * Shows four pages in a swipeable tab strip and opens on the tab given to start. start passes the
 * position and a pageFrom extra. onCreate wires the title bar's back button, builds the fragments
 * and hands them, with their titles, to the tab layout.
 */
package com.zensara.ytbl.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.hjq.bar.TitleBar
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.fragment.TabRecruitFragment
import com.zensara.ytbl.fragment.TabRedFragment
import com.zensara.ytbl.fragment.TabSellFragment
import com.zensara.ytbl.fragment.TabTribalFragment

/**
 * The tribal pages as tabs, opened at the tab of the "position" extra.
 */
class TribalActivity : BaseActivity() {

    companion object {
        fun start(context: Context, position: Int, pageFrom: String) {
            val intent = Intent(context, TribalActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("pageFrom", pageFrom)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_tribal)

        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.leftView.setOnClickListener {
            finish()
        }

        // Fragments and titles pair by index, so both must keep the same length and order.
        val fragments = arrayListOf<Fragment>(
            TabTribalFragment(),
            TabRedFragment(),
            TabSellFragment(),
            TabRecruitFragment()
        )
        val titles = arrayOf("部落", "红包", "销售", "招募")
        val tabLayout = findViewById<SlidingTabLayout>(R.id.tabLayout)
        tabLayout.setViewPager(findViewById<ViewPager>(R.id.viewPager), titles, this, fragments)
        // Set after the pager is attached; a missing extra opens the first tab.
        tabLayout.currentTab = intent.getIntExtra("position", 0)
    }
}
