package com.zensara.ytbl.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class IndexTitleBean(val iconResId: Int, val title: String) : MultiItemEntity {

    override fun getItemType(): Int {
        // Must match the type this bean is registered under in the multi-item adapter.
        return 2
    }
}
