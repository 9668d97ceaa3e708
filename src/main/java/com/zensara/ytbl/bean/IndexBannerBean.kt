/*
 * The banner row of the IndexAdapter list (ITEM_TYPE_BANNER), where each banner is a resource id.
 */
package com.zensara.ytbl.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zensara.ytbl.adapter.IndexAdapter

class IndexBannerBean(val banners: List<ItemBannerBean>) : MultiItemEntity {

    override fun getItemType(): Int {
        return IndexAdapter.ITEM_TYPE_BANNER
    }

    class ItemBannerBean(val resId: Int)
}
