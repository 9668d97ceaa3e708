/*
 * Order detail reply: status fields, the buyer's name, phone and address, amounts from total
 * through fare to payment, the creation and payment times, and the ordered goods with image, name,
 * price, num and sku. id, yesnoVip and goodsId default to empty strings and the goods list to an
 * empty list, so these need no null checks.
 */
package com.zensara.ytbl.bean

class OrderDetailBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(
        val id: String = "",
        val status: String? = null,
        val statusText: String? = null,
        val statusDesc: String? = null,
        val yesnoVip: String = "",
        val name: String? = null,
        val mobile: String? = null,
        val address: String? = null,
        val totalAmount: String? = null,
        val promotion: String? = null,
        val fare: String? = null,
        val payAmount: String? = null,
        val createTime: String? = null,
        val payTime: String? = null,
        val orderGoodsList: List<OrderGoodsBean> = emptyList()
    ) {

        class OrderGoodsBean(
            val goodsId: String = "",
            val image: String? = null,
            val name: String? = null,
            val price: String? = null,
            val num: String? = null,
            val sku: String? = null
        )
    }
}
