/*
 * Cash-out reply: the amount, the cashoutFree value and a text about the receiving account.
 */
package com.zensara.ytbl.bean

class CashOutBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(
        val cashoutAmt: String? = null,
        val cashoutFree: String? = null,
        val toAccountInfo: String? = null
    )
}
