/*
 * Wallet reply: balance, cash-out amount, today's, this month's and total income, sales and
 * recruit totals, and the percentage, commission, platformAward and redpackage values, all as
 * optional strings.
 */
package com.zensara.ytbl.bean

class MyWalletBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(
        val balance: String? = null,
        val cashoutAmt: String? = null,
        val todayIncome: String? = null,
        val monthIncome: String? = null,
        val totalIncome: String? = null,
        val saleTotal: String? = null,
        val recruitMemberTotal: String? = null,
        val percentage: String? = null,
        val commission: String? = null,
        val platformAward: String? = null,
        val redpackage: String? = null
    )
}
