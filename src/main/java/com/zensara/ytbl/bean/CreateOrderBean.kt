/*
 * Order creation reply that carries the new order's id, empty by default.
 */
package com.zensara.ytbl.bean

class CreateOrderBean(val data: DataBean = DataBean()) : BaseDto() {

    class DataBean(val orderId: String = "")
}
