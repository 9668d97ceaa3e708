/*
 * Walks the three guide pages, checks that only the last page's tv view is visible, and checks
 * that tapping it starts LoginActivity.
 */
package com.zensara.ytbl

import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.zensara.ytbl.activity.GuideActivity
import com.zensara.ytbl.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GuideTest : AppTest() {

    @Test
    fun threePagesAndOnlyTheLastOpensLogin() {
        val guide = launch(GuideActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        val texts = (0..2).map { i ->
            pager.currentItem = i
            // Idling lets the pager create the page's fragment, which is then found by its
            // position argument rather than by its order in the fragment list.
            shadowOf(Looper.getMainLooper()).idle()
            guide.supportFragmentManager.fragments.first { it.requireArguments().getInt("position") == i }
                .requireView().findViewById<View>(R.id.tv)
        }
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), texts.map { it.visibility })
        texts[2].performClick()
        expectStarted(LoginActivity::class.java)
    }
}
