/*
 * VIP product reply: an id, an image list, a title, ecName and ecPriceStr, and the VIP and regular
 * prices.
 */
package com.zensara.ytbl.bean

class VipProductBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(
        val id: String? = null,
        val goodsImgs: List<String>? = null,
        val title: String? = null,
        val ecName: String? = null,
        val ecPriceStr: String? = null,
        val vipPrice: String? = null,
        val price: String? = null
    )
}
