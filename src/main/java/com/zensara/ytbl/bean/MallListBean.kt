/*
 * Mall goods list reply: a page count as a string, and goods entries with image, title, price,
 * ecName, ecPriceStr and profitPriceStr. The list defaults to empty.
 */
package com.zensara.ytbl.bean

class MallListBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(
        val pages: String? = null,
        val list: List<ListBean> = emptyList()
    ) {

        class ListBean(
            val id: String? = null,
            val goodsImg: String? = null,
            val title: String? = null,
            val price: String? = null,
            val ecName: String? = null,
            val ecPriceStr: String? = null,
            val profitPriceStr: String? = null
        )
    }
}
