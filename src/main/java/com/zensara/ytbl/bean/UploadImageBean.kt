/*
 * Image upload reply whose data is a single string.
 */
package com.zensara.ytbl.bean

class UploadImageBean(val data: String? = null) : BaseDto()
