/*
 * Reply whose data is a single device string.
 */
package com.zensara.ytbl.bean

class GetDeviceBean(val data: String? = null) : BaseDto()
