/*
 * VIP purchase reply: an order id and an optional integer status.
 */
package com.zensara.ytbl.bean

class GetBuyVipBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(
        val orderId: String? = null,
        val status: Int? = null
    )
}
