// Stand-in for com.hjq.bar.TitleBar (library not served): a bar with a left view, a centred title and a right
// view (TextViews). In layout XML: android:title = title text, android:text = right view text. The left view
// reads 返回 (back).
package com.hjq.bar

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

class TitleBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val leftView = TextView(context)
    private val titleView = TextView(context)
    val rightView = TextView(context)

    init {
        val padding = dp(15)
        leftView.gravity = Gravity.CENTER_VERTICAL
        leftView.setPadding(padding, 0, padding, 0)
        rightView.setPadding(padding, 0, padding, 0)
        titleView.textSize = 18f
        titleView.setSingleLine()
        minimumHeight = dp(48)

        leftView.text = "返回"
        // text (0x0101014f) before title (0x01010179): the attributes are asked for in id order
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text, android.R.attr.title))
        rightView.text = a.getText(0)
        titleView.text = a.getText(1)
        a.recycle()

        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(rightView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setLeftIcon(@DrawableRes id: Int) {
        leftView.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0)
    }

    /** Replaces any click listeners set directly on the three views. */
    fun setOnTitleBarListener(listener: OnTitleBarListener) {
        leftView.setOnClickListener { listener.onLeftClick(it) }
        titleView.setOnClickListener { listener.onTitleClick(it) }
        rightView.setOnClickListener { listener.onRightClick(it) }
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
