/*
 * A single row of CloudBlackBoxAdapter's list that holds the whole goods list; getItemType returns
 * TYPE_GOODS_AREA.
 */
package com.zensara.ytbl.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zensara.ytbl.adapter.CloudBlackBoxAdapter

class BlackBoxGoodsBean(val data: List<DataBean>? = null) : BaseDto(), MultiItemEntity {

    override fun getItemType(): Int {
        return CloudBlackBoxAdapter.TYPE_GOODS_AREA
    }

    /**
     * One goods entry; its price is kept as text.
     */
    class DataBean(
        val title: String? = null,
        val price: String? = null,
        val goodsImg: String? = null
    )
}
