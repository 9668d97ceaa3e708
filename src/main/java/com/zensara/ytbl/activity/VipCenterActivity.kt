/*
 * Hosts a two-tab member list in which a CommonTabLayout and a ViewPager stay in step: picking a
 * tab moves the pager, and swiping the pager selects the tab. initTab builds one VIPFragment per
 * title, indexed 0 and 1. It must run before initViewPager, which reads the lateinit titles and
 * the filled fragment list. upDataTabBean lets the counts in the tab titles change later and
 * redraws the tab bar.
 */
package com.zensara.ytbl.activity

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.hjq.bar.TitleBar
import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.TabBean
import com.zensara.ytbl.fragment.VIPFragment

class VipCenterActivity: BaseActivity() {
    /**
     * Assigned in initTab; reading it before then throws, because it is lateinit.
     */
    private lateinit var mTitle: List<String>
    private var mTabEntitys: java.util.ArrayList<CustomTabEntity> = java.util.ArrayList()// tab list
    /**
     * Each fragment is created with its tab index, and getItem returns fragments by position, so
     * tab i and page i belong together.
     */
    private var mFragments: java.util.ArrayList<VIPFragment> = java.util.ArrayList()// fragment list
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setDarkMode(this)
        setContentView(R.layout.cloud_activity_vip_center)
        initTab()
        initViewPager()
        val titleBar= findViewById<TitleBar>(R.id.titleBar)
        titleBar.leftView.setOnClickListener {
            finish()
        }
    }

    private fun initTab() {
         // The counts in these titles are only starting text; upDataTabBean rewrites them.
         mTitle= mutableListOf("已加入（32）","未加入（168）")
        for (i in mTitle.indices){
            mFragments.add(VIPFragment(i))
            mTabEntitys.add(TabBean(mTitle[i]))
        }
        findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(mTabEntitys)
        findViewById<CommonTabLayout>(R.id.tabLayout).currentTab=0
        findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Moves the pager when a tab is tapped; onPageSelected below handles the opposite
                // direction.
                findViewById<ViewPager>(R.id.viewPager).currentItem = position
                Log.d("devLog","tabLayout =$position")
            }

            override fun onTabReselect(position: Int) {

            }
        })

    }

    private fun initViewPager() {
        findViewById<ViewPager>(R.id.viewPager).adapter = MyVPAdapter(supportFragmentManager)
        // The limit equals the title count (2), so the pager keeps both pages around rather than
        // dropping the one that is off screen.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit=mTitle.size
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
            override fun onPageSelected(position: Int) {
                // Keeps the tab bar in step when the page is changed by swiping.
                findViewById<CommonTabLayout>(R.id.tabLayout).currentTab=position
            }
            override fun onPageScrollStateChanged(state: Int) {

            }
        })

    }

    inner class MyVPAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mFragments.size
        }
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

    }

    /**
     * type 0 retitles the first tab, and any other value retitles the second; a null count changes
     * nothing. For example, upDataTabBean(1, 5) puts 5 into the second tab's title and calls
     * setTabData so the bar redraws with the new text.
     */
    fun upDataTabBean(type:Int,count:Int?){
       if (count!=null){
           if (type==0){
               val tabBean=mTabEntitys[0] as TabBean
               tabBean.title="已加入（$count）"
               mTabEntitys.removeAt(0)
               mTabEntitys.add(0,tabBean)
           }else{
               val tabBean=mTabEntitys[1] as TabBean
               tabBean.title="未加入（$count）"
               mTabEntitys.removeAt(1)
               mTabEntitys.add(1,tabBean)
           }
           findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(mTabEntitys)
       }


    }
}
