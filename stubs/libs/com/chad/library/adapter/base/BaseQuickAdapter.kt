// Stand-in for com.chad.library.adapter.base.BaseQuickAdapter (BaseRecyclerViewAdapterHelper 2.x, library not
// served): a RecyclerView adapter over a list, one item layout, item and item-child click listeners, and an
// empty view shown while the list is empty.
package com.chad.library.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseQuickAdapter<T, K : BaseViewHolder>(
    @LayoutRes private val layoutResId: Int,
    data: List<T>?
) : RecyclerView.Adapter<K>() {

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int)
    }

    fun interface OnItemChildClickListener {
        fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    /** The context of the RecyclerView the holders are created for. */
    protected lateinit var mContext: Context

    // The caller's list is kept, not copied: callers change it and then call notifyDataSetChanged().
    private var mData: List<T> = data ?: ArrayList()

    val data: List<T>
        get() = mData

    // The setter is renamed on the JVM so that the method-form setOnItemClickListener below can exist too.
    @set:JvmName("assignOnItemClickListener")
    var onItemClickListener: OnItemClickListener? = null

    internal var onItemChildClickListener: OnItemChildClickListener? = null
        private set

    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null

    protected abstract fun convert(helper: K?, item: T?)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        onItemChildClickListener = listener
    }

    fun setNewData(data: List<T>?) {
        mData = data ?: ArrayList()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T? = if (position in mData.indices) mData[position] else null

    fun bindToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.adapter = this
    }

    /** Inflates the layout against the bound RecyclerView; it is shown as the only row while the data is empty. */
    fun setEmptyView(@LayoutRes layoutResId: Int) {
        val parent = checkNotNull(recyclerView) { "bindToRecyclerView() must be called before setEmptyView()" }
        emptyView = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        notifyDataSetChanged()
    }

    private fun isShowingEmptyView(): Boolean = emptyView != null && mData.isEmpty()

    override fun getItemCount(): Int = if (isShowingEmptyView()) 1 else mData.size

    override fun getItemViewType(position: Int): Int =
        if (isShowingEmptyView()) EMPTY_VIEW else getDefItemViewType(position)

    protected open fun getDefItemViewType(position: Int): Int = super.getItemViewType(position)

    @LayoutRes
    protected open fun getLayoutId(viewType: Int): Int = layoutResId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        mContext = parent.context
        if (viewType == EMPTY_VIEW) {
            val view = emptyView!!
            // A holder created again for the empty row takes the view over from the previous one.
            (view.parent as? ViewGroup)?.removeView(view)
            return createBaseViewHolder(view)
        }
        val holder = createBaseViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false))
        holder.adapter = this
        holder.itemView.setOnClickListener { v ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener?.onItemClick(this, v, position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        if (holder.itemViewType != EMPTY_VIEW) {
            convert(holder, mData[position])
        }
    }

    // Every adapter of the app uses BaseViewHolder itself as K.
    @Suppress("UNCHECKED_CAST")
    private fun createBaseViewHolder(view: View): K = BaseViewHolder(view) as K

    companion object {
        private const val EMPTY_VIEW = 0x555
    }
}
