/*
 * The product row of the IndexAdapter list (ITEM_TYPE_RECYCLER_PRODUCT); unlike most index rows it
 * extends BaseDto, and its data is a nullable, reassignable list.
 */
package com.zensara.ytbl.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zensara.ytbl.adapter.IndexAdapter

class IndexProductBean(var data: List<DataBean>? = null) : BaseDto(), MultiItemEntity {

    override fun getItemType(): Int {
        return IndexAdapter.ITEM_TYPE_RECYCLER_PRODUCT
    }

    /**
     * Prices are text, with beforePrice kept beside price.
     */
    class DataBean(
        val goodsImg: String? = null,
        val title: String? = null,
        val price: String? = null,
        val beforePrice: String? = null
    )
}
