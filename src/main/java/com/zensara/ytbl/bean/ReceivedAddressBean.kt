/*
 * Delivery address reply: the recipient's name and phone; province, city and county, each with a
 * code; and the street address. The region fields default to empty strings.
 */
package com.zensara.ytbl.bean

class ReceivedAddressBean(val data: DataBean = DataBean()) : BaseDto() {

    class DataBean(
        val id: String = "",
        val name: String? = null,
        val mobile: String? = null,
        val province: String = "",
        val provinceCode: String = "",
        val city: String = "",
        val cityCode: String = "",
        val county: String = "",
        val countyCode: String = "",
        val address: String? = null
    )
}
