// Stand-in for com.chaychan.library.BottomBarItem (BottomBarLayout, library not served): one tab of the bottom
// bar, an icon above a title, built in code with its Builder; shows the selected or the normal icon and colour.
package com.chaychan.library

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class BottomBarItem private constructor(
    context: Context,
    private val normalIcon: Int,
    private val selectedIcon: Int,
    private val normalColor: Int,
    private val selectedColor: Int
) : LinearLayout(context) {

    private val iconView = ImageView(context)
    private val titleView = TextView(context)

    init {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(iconView)
        addView(titleView)
    }

    internal fun setStatus(selected: Boolean) {
        iconView.setImageResource(if (selected) selectedIcon else normalIcon)
        titleView.setTextColor(if (selected) selectedColor else normalColor)
    }

    class Builder(private val context: Context) {

        private var titleTextSize = 12
        private var titleNormalColor = Color.GRAY
        private var titleSelectedColor = Color.BLACK
        private var marginTop = 0
        private var itemPadding = 0

        // In sp.
        fun titleTextSize(size: Int): Builder {
            titleTextSize = size
            return this
        }

        fun titleNormalColor(colorRes: Int): Builder {
            titleNormalColor = context.getColor(colorRes)
            return this
        }

        fun titleSelectedColor(colorRes: Int): Builder {
            titleSelectedColor = context.getColor(colorRes)
            return this
        }

        // Space between the icon and the title, in dp.
        fun marginTop(margin: Int): Builder {
            marginTop = margin
            return this
        }

        // Padding around the item, in dp.
        fun itemPadding(padding: Int): Builder {
            itemPadding = padding
            return this
        }

        fun create(normalIcon: Int, selectedIcon: Int, title: String): BottomBarItem {
            val item = BottomBarItem(context, normalIcon, selectedIcon, titleNormalColor, titleSelectedColor)
            val metrics = context.resources.displayMetrics
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemPadding.toFloat(), metrics).toInt()
            item.setPadding(padding, padding, padding, padding)
            item.titleView.text = title
            item.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize.toFloat())
            val params = item.titleView.layoutParams as LinearLayout.LayoutParams
            params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginTop.toFloat(), metrics).toInt()
            item.titleView.layoutParams = params
            item.setStatus(false)
            return item
        }
    }
}
