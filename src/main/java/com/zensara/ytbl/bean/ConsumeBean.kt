/*
 * Reply holding a list of totalIncome and totalPay pairs, empty by default.
 */
package com.zensara.ytbl.bean

class ConsumeBean(val data: List<DataBean> = emptyList()) : BaseDto() {

    class DataBean(
        val totalIncome: String? = null,
        val totalPay: String? = null
    )
}
