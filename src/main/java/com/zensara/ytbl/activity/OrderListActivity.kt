/*
 * Shows orders in five swipeable tabs, each tab an OrderListFragment built from a numeric
 * argument, and closes the screen from the back button.
 */
package com.zensara.ytbl.activity

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.TabBean
import com.zensara.ytbl.fragment.OrderListFragment
import kotlinx.android.synthetic.main.cloud_activity_order_list.*

class OrderListActivity : BaseActivity() {
    var mTabTitles = arrayOf("全部","待付款", "发货中", "已发货", "已完成")
    var mFragments: ArrayList<Fragment> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_order_list)
        StatusBarUtil.setDarkMode(this)
        initTab()
        titleBar.leftView.setOnClickListener { finish() }
    }

    private fun initTab() {
        val tabBean:MutableList<TabBean?> = ArrayList()
        for (tab in mTabTitles) {
            tabBean.add(TabBean(tab))
        }

        // The fragments match mTabTitles by position, so adding or reordering a title needs the
        // same change here; each argument goes to newInstance unchanged.
        mFragments.add(OrderListFragment.newInstance(-1))
        mFragments.add(OrderListFragment.newInstance(0))
        mFragments.add(OrderListFragment.newInstance(2))
        mFragments.add(OrderListFragment.newInstance(3))
        mFragments.add(OrderListFragment.newInstance(4))

        // A limit of 5 keeps every other page alive while swiping, so the fragments are not
        // rebuilt.
        viewPager.offscreenPageLimit = 5
        tabLayout?.setViewPager(viewPager,mTabTitles,this,mFragments)
    }
}
