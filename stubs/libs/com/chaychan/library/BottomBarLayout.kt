// Stand-in for com.chaychan.library.BottomBarLayout (library not served): a horizontal bar of BottomBarItems
// added in code; a tap selects an item, tells the OnItemSelectedListener and, once tied to a ViewPager, turns
// its page (and a page turn selects the item).
package com.chaychan.library

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

class BottomBarLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun interface OnItemSelectedListener {
        fun onItemSelected(bottomBarItem: BottomBarItem, previousPosition: Int, currentPosition: Int)
    }

    private val items = ArrayList<BottomBarItem>()
    private var current = 0
    private var smooth = true
    private var viewPager: ViewPager? = null
    private var onItemSelectedListener: OnItemSelectedListener? = null

    init {
        orientation = LinearLayout.HORIZONTAL
    }

    var currentItem: Int
        get() = current
        set(value) {
            select(value)
            viewPager?.setCurrentItem(value, smooth)
        }

    fun addItem(item: BottomBarItem) {
        val position = items.size
        items.add(item)
        item.setStatus(position == current)
        item.setOnClickListener { currentItem = position }
        addView(item, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setSmoothScroll(smoothScroll: Boolean) {
        smooth = smoothScroll
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        onItemSelectedListener = listener
    }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                select(position)
            }
        })
        select(viewPager.currentItem)
    }

    private fun select(position: Int) {
        // A tap on the item that is already selected returns here without calling the listener,
        // unlike BottomBarLayout, which calls onItemSelected again with the same previous and
        // current position so that a second tap can be handled.
        if (position == current) {
            return
        }
        val previous = current
        items[previous].setStatus(false)
        items[position].setStatus(true)
        current = position
        onItemSelectedListener?.onItemSelected(items[position], previous, position)
    }
}
