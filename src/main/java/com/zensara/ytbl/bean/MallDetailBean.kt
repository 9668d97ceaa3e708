/*
 * Goods detail reply: images, title, spec, prices as strings and a detail text. DataBean is
 * Serializable so it can be put in an Intent or Bundle. For that to work, its goodsImgs list must
 * also be serializable at run time.
 */
package com.zensara.ytbl.bean

import java.io.Serializable

class MallDetailBean(val data: DataBean = DataBean()) : BaseDto() {

    class DataBean(
        val id: String? = null,
        val goodsImgs: List<String> = emptyList(),
        val title: String? = null,
        val spec: String? = null,
        val price: String = "",
        val profitPriceStr: String? = null,
        val ecName: String? = null,
        val ecPriceStr: String? = null,
        val advisePriceStr: String? = null,
        val detail: String? = null
    ) : Serializable
}
