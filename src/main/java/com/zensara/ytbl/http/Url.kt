package com.zensara.ytbl.http

/**
 * The API base address, as getURL() gives it; RequestInterceptor strips it to get the signed path.
 */
val URL: String
    get() = getURL()
