package com.zensara.ytbl.util

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object EncryptUtil {
    private const val MAC_NAME = "HmacSHA1"

    /**
     * HmacSHA1 of data (UTF-8) with key (UTF-8).
     */
    fun hmacSHA1Encrypt(data: String, key: String): ByteArray {
        // Before login there is no secret yet. HMAC pads the key with zero bytes, so an empty key
        // signs the same as one zero byte; SecretKeySpec itself refuses an empty key.
        val keyBytes = key.toByteArray(Charsets.UTF_8).let { if (it.isEmpty()) ByteArray(1) else it }
        val mac = Mac.getInstance(MAC_NAME)
        mac.init(SecretKeySpec(keyBytes, MAC_NAME))
        return mac.doFinal(data.toByteArray(Charsets.UTF_8))
    }
}
