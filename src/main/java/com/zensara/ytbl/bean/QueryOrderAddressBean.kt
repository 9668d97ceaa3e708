/*
 * Reply with a single integer yesnoAddress flag, 0 by default.
 */
package com.zensara.ytbl.bean

class QueryOrderAddressBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(val yesnoAddress: Int = 0)
}
