package com.zensara.ytbl.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class BlackBoxGoodsBean(val data: List<DataBean>? = null) : BaseDto(), MultiItemEntity {

    override fun getItemType(): Int {
        // Must match the type this bean is registered under in the multi-item adapter.
        return 2
    }

    class DataBean(
        val title: String? = null,
        val price: String? = null,
        val goodsImg: String? = null
    )
}
