/*
 * Hosts a two-page ViewPager driven by a bottom bar, showing the tab given by the "position"
 * extra. onCreate builds the bar items, then the fragments and adapter, and then calls initSet.
 * initSet selects the saved position and subscribes to RxBus integer events. mFragments is shared
 * by the adapter, onNewIntent and the RxBus callbacks, so a refresh reaches the same instances the
 * pager shows. A relaunch through onNewIntent reuses the existing fragments and refreshes them
 * rather than rebuilding the tabs.
 */
package com.zensara.ytbl.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import cn.jzvd.Jzvd

import com.blankj.rxbus.RxBus
import com.chaychan.library.BottomBarItem
import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.fragment.AbsTabFragment
import com.zensara.ytbl.fragment.IndexFragment3
import com.zensara.ytbl.fragment.MyFragment
import com.zensara.ytbl.util.StatUtil
import com.zensara.ytbl.util.toast
import kotlinx.android.synthetic.main.cloud_activity_tab.*
import kotlin.system.exitProcess

class TabActivity : BaseActivity() {

    /**
     * Tab index read from the "position" extra, defaulting to 0; initSet applies it to the bar.
     */
    private var mPosition: Int = 0

    /**
     * Indexed in step with tabUnSelectRes and tabTitles by createBottomBarItem, so all three lists
     * must have the same length.
     */
    private val tabSelectRes = mutableListOf(
        R.mipmap.cloud_ic_index_drak,
        R.mipmap.cloud_ic_me_dark
    )

    private val tabUnSelectRes = mutableListOf(
        R.mipmap.cloud_ic_index_light,
        R.mipmap.cloud_ic_me_light
    )

    private val tabTitles = mutableListOf("首页", "我的")

    /**
     * List order is page order: index 0 is IndexFragment3 and index 1 is MyFragment.
     */
    private var mFragments: ArrayList<AbsTabFragment> = ArrayList()

    /**
     * Time of the last back press; 0 until the first, which therefore only warns.
     */
    private var lastTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_tab)
        StatusBarUtil.setTransparentForWindow(this)
        StatusBarUtil.setLightMode(this)
        mPosition = intent!!.getIntExtra("position", 0)
        initTab()
        initFragments()
        initSet()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the new extras.
        setIntent(intent)
        mPosition = intent!!.getIntExtra("position", 0)
        // Running initTab again here would add duplicate bar items and fragments, so existing
        // fragments are only refreshed.
        if (mFragments.size > 0) {
            for (fragment in mFragments) {
                fragment.refresh()
            }
        } else {
            initTab()
            initFragments()
        }
        // Re-applies the new mPosition, so a relaunch with position 1 switches to the second tab.
        initSet()
    }

    private fun initTab() {
        // Builds one item per title; for example, i = 1 takes the second icon pair and the second
        // title.
        for (i in 0 until tabTitles.size) {
            val item = createBottomBarItem(i)
            bottomBar.addItem(item)
        }
        bottomBar.setSmoothScroll(false)

        // Only records a statistics event; page switching comes from the setViewPager binding in
        // initFragments.
        bottomBar.setOnItemSelectedListener { _, _, position ->
            if (position == 0) {
                StatUtil.INSTANCE.onEvent("home_page")
            } else if (position == 1) {
                StatUtil.INSTANCE.onEvent("mine_page")
            }
        }
    }

    private fun createBottomBarItem(i: Int): BottomBarItem {
        return BottomBarItem.Builder(this)
            .titleTextSize(12)
            .titleNormalColor(R.color.cloud_colorTextMinor)
            .titleSelectedColor(R.color.cloud_colorTextBlue)
            .marginTop(5)
            .itemPadding(5)
            .create(tabUnSelectRes[i], tabSelectRes[i], tabTitles[i])
    }

    private fun initFragments() {
        // After a restore the pager shows the fragments the system recreated, so those are kept.
        mFragments.add(supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:0") as? IndexFragment3 ?: IndexFragment3())
        mFragments.add(supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:1") as? MyFragment ?: MyFragment())
        viewPager.adapter = MyAdapter(supportFragmentManager)
        // With two pages, a limit of 2 keeps both fragments alive, so refresh never hits a page
        // that was torn down off screen.
        viewPager.offscreenPageLimit = mFragments.size
        bottomBar.setViewPager(viewPager)
    }

    private fun initSet() {
        bottomBar.currentItem = mPosition
        // Drops any earlier subscription for this activity before adding a new one, so repeated
        // calls do not stack callbacks.
        RxBus.getDefault().unregister(this)
        RxBus.getDefault().subscribe(this,object : RxBus.Callback<Int>(){
            override fun onEvent(event: Int?) {
                when (event) {
                    // Values 400, 300 and 200 refresh every fragment; any other value, including
                    // null, is ignored.
                    400, 300, 200 -> for (fragment in mFragments) {
                        fragment.refresh()
                    }
                }
            }
        })
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        RxBus.getDefault().unregister(this)
        // Subscribes again each time fragments resume, replacing the subscription made by initSet.
        RxBus.getDefault().subscribe(this, object : RxBus.Callback<Int>() {
            override fun onEvent(event: Int?) {
                when (event) {
                    400, 300, 200 -> for (fragment in mFragments) {
                        fragment.refresh()
                    }
                }
            }
        })
    }

    // A second back press within one second exits the app
    override fun onBackPressed() {
        val cur = System.currentTimeMillis()
        // For example, presses at 5000 ms and 5600 ms differ by 600, which is below 1000, so the
        // second press exits.
        if (cur - lastTime < 1000) {
            super.onBackPressed()
            // Ends the whole process, not just this activity.
            exitProcess(0)
        } else {
            toast("再按一下退出应用")
            lastTime = cur
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops any playing video when the screen is left.
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the subscription so callbacks stop once the activity is destroyed.
        RxBus.getDefault().unregister(this)
    }

    inner class MyAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // Returns the held instances, so refresh() calls reach the fragments shown in the
            // pager; a restored pager finds its own by tag and does not ask.
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

    }

    companion object {
        /**
         * The position is the tab index, so passing 1 opens the second tab.
         */
        fun start(context: Context, position: Int) {
            val intent = Intent()
            intent.putExtra("position", position)
            intent.setClass(context, TabActivity::class.java)
            context.startActivity(intent)
        }
    }
}
