/*
 * One IndexAdapter row of type ITEM_TYPE_RECYCLER_CATEGARY_ONE, carrying a list of images with
 * title and description.
 */
package com.zensara.ytbl.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zensara.ytbl.adapter.IndexAdapter

class IndexCategaryBean(val imgs: List<ItemImageBean>) : MultiItemEntity {

    override fun getItemType(): Int {
        return IndexAdapter.ITEM_TYPE_RECYCLER_CATEGARY_ONE
    }

    /**
     * resId is a resource id, not a URL.
     */
    class ItemImageBean(val resId: Int, val title: String, val desc: String)
}
