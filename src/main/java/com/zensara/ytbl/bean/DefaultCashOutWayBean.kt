/*
 * Reply whose data is a single string for the default cash-out way.
 */
package com.zensara.ytbl.bean

class DefaultCashOutWayBean(val data: String? = null) : BaseDto()
