/*
 * Common base of the response beans, giving them a status code and an error text.
 */
package com.zensara.ytbl.bean

open class BaseDto(
    val code: Int = 0,
    val error_txt: String? = null
)
