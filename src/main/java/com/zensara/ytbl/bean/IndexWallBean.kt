package com.zensara.ytbl.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class IndexWallBean(val infos: List<ItemImageBean>) : MultiItemEntity {

    override fun getItemType(): Int {
        // Must match the type this bean is registered under in the multi-item adapter.
        return 11
    }

    class ItemImageBean(
        val resId: Int,
        val name: String,
        val address: String,
        val work: String,
        val content: String
    )
}
