package com.zensara.ytbl.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class IndexToolBean : MultiItemEntity {

    override fun getItemType(): Int {
        // Must match the type this bean is registered under in the multi-item adapter.
        return 12
    }
}
