/*
 * Order list reply: a page count as a string, "0" by default, and the order rows.
 */
package com.zensara.ytbl.bean

class OrderListBean(val data: DataBean = DataBean()) : BaseDto() {

    class DataBean(
        val pages: String = "0",
        val list: List<ListBean> = emptyList()
    ) {

        /**
         * Unlike the constructor-based beans, rows have a no-argument constructor with mutable
         * fields. A parser that uses that constructor therefore keeps the empty-string defaults of
         * id, goodsId and yesnoVip for missing keys.
         */
        class ListBean {
            var id: String = ""
            var goodsId: String = ""
            var status: String? = null
            var yesnoVip: String = ""
            var createTime: String? = null
            var name: String? = null
            var image: String? = null
            var num: String? = null
            var sku: String? = null
            var goodsPrice: String? = null
            var payAmount: String? = null
        }
    }
}
