/*
 * Reply whose data is a single tool configuration string.
 */
package com.zensara.ytbl.bean

class ToolConfigBean(val data: String? = null) : BaseDto()
