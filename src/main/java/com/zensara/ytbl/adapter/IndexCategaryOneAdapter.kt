/*
 * Binds category tiles from a drawable id, a title and a description. It registers the icon as a
 * child-click target, so taps on it reach the adapter's child click listener.
 */
package com.zensara.ytbl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zensara.ytbl.R
import com.zensara.ytbl.bean.IndexCategaryBean

class IndexCategaryOneAdapter(layoutId: Int, data: List<IndexCategaryBean.ItemImageBean>) : BaseQuickAdapter<IndexCategaryBean.ItemImageBean, BaseViewHolder>(layoutId, data){
    override fun convert(helper: BaseViewHolder?, item: IndexCategaryBean.ItemImageBean?) {
        // item!! throws on a null item, and after that item is smart-cast to non-null for the
        // chained setText calls.
        helper?.setImageResource(R.id.actionIcon,item!!.resId) ?.setText(R.id.actionTitle, item.title)?.setText(R.id.tv_desc, item.desc)?.addOnClickListener(R.id.actionIcon)
    }

}
