/*
 * WeChat Pay order parameters: app id, partner id, prepay id, nonce, timestamp, package and sign.
 * Because package is a Kotlin keyword, the JSON key "package" is mapped onto pack.
 */
package com.zensara.ytbl.bean

import com.google.gson.annotations.SerializedName

class WxPayBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(
        val appid: String? = null,
        val partnerid: String? = null,
        val prepayid: String? = null,
        val noncestr: String? = null,
        val timestamp: String? = null,
        @SerializedName("package")
        val pack: String? = null,
        val sign: String? = null
    )
}
