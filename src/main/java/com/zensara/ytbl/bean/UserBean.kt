/*
 * User info reply: VIP level and its order id, invite code and inviteUser, avatar address,
 * nickname, mobile and hideMobile, join time, balance and income totals. vipLevel and vipOrderId
 * default to 0 and empty, so they are never null.
 */
package com.zensara.ytbl.bean

class UserBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(
        val vipLevel: Int = 0,
        val vipOrderId: String = "",
        val inviteCode: String? = null,
        val imageUrl: String? = null,
        val nickName: String? = null,
        val mobile: String? = null,
        val hideMobile: String? = null,
        val createTime: String? = null,
        val inviteUser: String? = null,
        val balance: String? = null,
        val todayIncome: String? = null,
        val monthIncome: String? = null,
        val totalIncome: String? = null
    )
}
