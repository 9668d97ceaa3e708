/*
 * Builds an Authorization header value of the form "Basic <userToken>:<signature>". The signature
 * is HMAC-SHA1 over a text, keyed by the user secret, then Base64-encoded and URL-encoded.
 * setAuthentication builds that text from the method, the URI, the token, the user id, the time,
 * the terminal and the sorted parameters, while getAuthentication signs text the caller supplies.
 * Both read UserInfoManager.INSTANCE on every call, so they pick up the current token and secret.
 */
package com.zensara.ytbl.util

import android.text.TextUtils

import com.zensara.ytbl.manager.UserInfoManager

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.TreeSet

class AuthenticationUtil {
  
  companion object {
    /**
     * SYNCHRONIZED lazy makes concurrent first accesses share a single instance.
     */
    val instance: AuthenticationUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AuthenticationUtil() }
  }
  
  /**
   * 签名请求参数
   */
  fun setAuthentication(httpMethod: String,
      requestUri: String,
      params: HashMap<String, Array<String>>,
      requestTime: String): String {
    // The TreeSet sorts whole "key=value" strings, so HashMap order does not matter and identical
    // pairs collapse. For example, {b:[2], a:[1,3]} becomes a=1&a=3&b=2.
    val paramStringTreeSet = TreeSet<String>()
    for (entry in params.entries) {
      for (s in entry.value) {
        paramStringTreeSet.add(entry.key + "=" + s)
      }
    }

    val data = getEncodeData(httpMethod, requestUri, paramStringTreeSet, requestTime)

    return "Basic " +
        UserInfoManager.INSTANCE.userToken +
        ":" +
        getSignature(data, UserInfoManager.INSTANCE.secret)
  }

  /**
   * 签名请求参数
   */
  fun getAuthentication(data: String): String {
    return "Basic " +
        UserInfoManager.INSTANCE.userToken +
        ":" +
        getSignature(data, UserInfoManager.INSTANCE.secret)
  }

  /**
   * 签名生成步骤如下：
   * 第一步：HmacSHA1加密。
   * 第二步：对加密的结果转为Base64编码。
   * 第三步：对转码后的结果进行URLEncode。
   */
  private fun getSignature(data: String, key: String): String {
    // If any of the three caught exceptions is thrown, an empty signature is returned, so the
    // header ends with ":". URL encoding turns Base64 '+', '/' and '=' into percent escapes.
    try {
      //第一步：HmacSHA1加密
      val bytes = EncryptUtil.hmacSHA1Encrypt(data, key)

      //第二步：对加密的结果转为Base64编码
      val value = Base64Util.encode(bytes)

      //第三步：对转码后的结果进行URLEncode
      return URLEncoder.encode(String(value), "UTF-8")
    } catch (e: UnsupportedEncodingException) {
      e.printStackTrace()
    } catch (e: NoSuchAlgorithmException) {
      e.printStackTrace()
    } catch (e: InvalidKeyException) {
      e.printStackTrace()
    }

    return ""
  }


  /**
   * 获取待签名字符串
   */

  private fun getEncodeData(httpMethod: String?,
      requestUri: String?,
      keyValuesParams: TreeSet<String>,
      requestTime: String): String {
    // Every line, including the last, ends with "\n". The parameter line is left out when there
    // are no parameters, and a null method or URI is appended as "null".
    val buffer = StringBuffer()
    buffer.append(httpMethod).append("\n").append(requestUri).append("\n")

    buffer.append(UserInfoManager.INSTANCE.userToken).append("\n")

    buffer.append("x-firebird-uid").append(":").append(UserInfoManager.INSTANCE.userId).append("\n")
    buffer.append("x-firebird-time").append(":").append(requestTime).append("\n")
    buffer.append("x-firebird-terminal").append(":").append("android").append("\n")

    if (keyValuesParams.size != 0) {
      buffer.append(TextUtils.join("&", keyValuesParams)).append("\n")
    }

    return buffer.toString()
  }


}
