/*
 * Binds hot items from a drawable id, a title and a description, and registers no child-click
 * target.
 */
package com.zensara.ytbl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zensara.ytbl.R
import com.zensara.ytbl.bean.IndexHotBean

class IndexCategaryThreeAdapter(layoutId: Int, data: List<IndexHotBean.ItemImageBean>) : BaseQuickAdapter<IndexHotBean.ItemImageBean, BaseViewHolder>(layoutId, data){


    override fun convert(helper: BaseViewHolder?, item: IndexHotBean.ItemImageBean?) {
        // item!! fails fast on null and smart-casts item so the chained setText calls can use it
        // directly.
        helper?.setImageResource(R.id.actionIcon,item!!.resId) ?.setText(R.id.actionTitle, item.title)?.setText(R.id.tv_desc, item.desc)
    }
}
