package com.zensara.ytbl.util

import android.util.Base64

object Base64Util {
    /**
     * Standard Base64 without line breaks.
     */
    fun encode(bytes: ByteArray): ByteArray = Base64.encode(bytes, Base64.NO_WRAP)
}
