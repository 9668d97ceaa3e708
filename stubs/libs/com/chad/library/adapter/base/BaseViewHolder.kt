// Stand-in for com.chad.library.adapter.base.BaseViewHolder (BaseRecyclerViewAdapterHelper 2.x, library not
// served): view lookup and chained setters for one row, and registration of child views whose clicks go to the
// adapter's OnItemChildClickListener.
package com.chad.library.adapter.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    internal var adapter: BaseQuickAdapter<*, *>? = null

    /**
     * The view with that id in this row, or null when the row has none (the bound admits nullable T so that the
     * cast below does not throw on null; callers naming a non-null T get it unchecked).
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> getView(@IdRes viewId: Int): T = itemView.findViewById<View>(viewId) as T

    fun setText(@IdRes viewId: Int, value: CharSequence?): BaseViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    fun setTextColor(@IdRes viewId: Int, textColor: Int): BaseViewHolder {
        getView<TextView>(viewId).setTextColor(textColor)
        return this
    }

    fun setImageResource(@IdRes viewId: Int, @DrawableRes imageResId: Int): BaseViewHolder {
        getView<ImageView>(viewId).setImageResource(imageResId)
        return this
    }

    fun setBackgroundRes(@IdRes viewId: Int, @DrawableRes backgroundRes: Int): BaseViewHolder {
        getView<View>(viewId).setBackgroundResource(backgroundRes)
        return this
    }

    /** VISIBLE when visible is true, otherwise GONE. */
    fun setGone(@IdRes viewId: Int, visible: Boolean): BaseViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /** Taps on that child view go to the adapter's OnItemChildClickListener with this row's position. */
    fun addOnClickListener(@IdRes viewId: Int): BaseViewHolder {
        getView<View>(viewId).setOnClickListener { v ->
            val owner = adapter
            val position = bindingAdapterPosition
            if (owner != null && position != RecyclerView.NO_POSITION) {
                owner.onItemChildClickListener?.onItemChildClick(owner, v, position)
            }
        }
        return this
    }
}
