/*
 * The IndexAdapter row of type ITEM_TYPE_WALL, carrying a list of entries.
 */
package com.zensara.ytbl.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zensara.ytbl.adapter.IndexAdapter

class IndexWallBean(val infos: List<ItemImageBean>) : MultiItemEntity {

    override fun getItemType(): Int {
        return IndexAdapter.ITEM_TYPE_WALL
    }

    /**
     * Each entry pairs an image resource id with name, address, work and content text.
     */
    class ItemImageBean(
        val resId: Int,
        val name: String,
        val address: String,
        val work: String,
        val content: String
    )
}
