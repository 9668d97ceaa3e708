/*
 * Shows a swipeable guide of three pages under a transparent status bar with dark icons. Each page
 * is a SplashFragment built from its position, 0 to 2.
 */
package com.zensara.ytbl.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.fragment.SplashFragment
import kotlinx.android.synthetic.main.cloud_activity_guide.*

class GuideActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_guide)
        StatusBarUtil.setTransparentForWindow(this)
        StatusBarUtil.setDarkMode(this)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // The pager calls getItem only when it has no fragment yet for a position, so the
            // position alone must be enough to build each page.
            override fun getItem(position: Int): Fragment = SplashFragment.newInstance(position)

            override fun getCount(): Int {
                // A fixed count of 3 means positions 0, 1 and 2 are the only ones passed to
                // getItem.
                return 3
            }
        }
    }
}
