/*
 * VIP member list reply: a count, a page count as a string, and member rows with avatar, nickname,
 * phone, invite count, invite code and registration time.
 */
package com.zensara.ytbl.bean

class VipBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(
        val count: Int? = null,
        val pages: String? = null,
        val list: List<ListBean> = emptyList()
    ) {

        class ListBean(
            val headImg: String? = null,
            val nickName: String? = null,
            val mobile: String? = null,
            val inviteNum: String? = null,
            val inviteCode: String? = null,
            val registerTime: String? = null
        )
    }
}
