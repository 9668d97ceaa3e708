/*
 * Bank details reply: an id, a logo address and a bank name.
 */
package com.zensara.ytbl.bean

class BankInfoBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(
        val id: String? = null,
        val bankLogoUrl: String? = null,
        val bankName: String? = null
    )
}
