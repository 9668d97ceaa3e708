package com.zensara.ytbl.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class IndexBannerBean(val banners: List<ItemBannerBean>) : MultiItemEntity {

    override fun getItemType(): Int {
        // Must match the type this bean is registered under in the multi-item adapter.
        return 3
    }

    class ItemBannerBean(val resId: Int)
}
