/*
 * Cash-out account reply: an id, a yesnoExist flag string, the account number, and the bank's icon
 * and name.
 */
package com.zensara.ytbl.bean

class CashOutAccountInfoBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(
        val id: String? = null,
        val yesnoExist: String? = null,
        val accountNo: String? = null,
        val bankIcon: String? = null,
        val bankName: String? = null
    )
}
