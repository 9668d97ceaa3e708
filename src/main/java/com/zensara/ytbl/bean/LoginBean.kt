/*
 * Login reply: user id, secret, token and VIP level, with empty or zero defaults.
 */
package com.zensara.ytbl.bean

class LoginBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(
        val userId: String = "",
        val secret: String = "",
        val token: String = "",
        val vipLevel: Int = 0
    )
}
