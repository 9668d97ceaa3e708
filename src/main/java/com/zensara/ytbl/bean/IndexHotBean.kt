/*
 * One IndexAdapter row of type ITEM_TYPE_RECYCLER_CATEGARY_THREE; its entries have the same shape
 * as IndexCategaryBean's but are a separate nested class.
 */
package com.zensara.ytbl.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zensara.ytbl.adapter.IndexAdapter

class IndexHotBean(val data: List<ItemImageBean>) : MultiItemEntity {

    override fun getItemType(): Int {
        return IndexAdapter.ITEM_TYPE_RECYCLER_CATEGARY_THREE
    }

    class ItemImageBean(val resId: Int, val title: String, val desc: String)
}
