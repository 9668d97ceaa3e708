/*
 * Sends POST requests to the backend: a path string is joined to the base address from getURL(),
 * shared app and device fields are added to the form, and the lower-level String.httpPost or
 * httpPostFile call does the transfer. apiPost and apiPostFile are the raw layer, and each of
 * their three callbacks is re-posted to the UI thread. httpPost and httpPostFile are the typed
 * entry points, and both pass through httpPostTo. httpPostTo converts an Any-valued map to strings
 * and wires the sh hook so that a business error handled there stops the error callback, using a
 * flag the two lambdas share. The constants at the end are header names and endpoint paths that
 * can be passed as the path string.
 */
package com.zensara.ytbl.http

import android.os.Build
import com.zensara.ytbl.MyApplication
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.util.spGet
import com.zensara.ytbl.util.runOnUiThread
import java.io.File

/**
 * The receiver is the endpoint path, appended to getURL() with nothing in between. The given map
 * is filled in place, so a caller's map also ends up holding the common fields. With null params
 * nothing is added and null goes on to httpPost. failCallback has no default, so every caller must
 * supply it.
 */
fun <T> String.apiPost(params: HashMap<String, String>? = HashMap(),
                        cls: Class<T>,
                        resultCallback:(T?) -> Unit = {},
                        successCallback:(T?) -> Unit = {},
                        failCallback:(Throwable) -> Unit,
) {
    // Common fields sent with every request
    params?.let {
        // The common keys are written after the caller's entries, so a caller value under any of
        // these keys is overwritten.
        it["project"] = "ytbl"
        it["appId"] = "yb0003"
        it["channel"] = "xiaomi"
        it["systemName"] = "Android"
        // The Android API level of the running device, as a decimal string.
        it["systemVersion"] = "${Build.VERSION.SDK_INT}"
        it["versionCode"] = "2"
        it["versionName"] = "1.0.1"
        // Read from shared preferences on each call, falling back to the empty default when the
        // key is not stored.
        it["deviceNo"] = spGet(MyApplication.appContext, "deviceNo", "")
    }

    // Callbacks are delivered on the UI thread
    "${getURL()}${this}".httpPost(params, cls, { result ->
        MyApplication.appContext.runOnUiThread {
            // Each callback is posted as its own task, so the UI thread sees them in the order
            // httpPost invokes them.
            resultCallback(result)
        }
    }, { t ->
        MyApplication.appContext.runOnUiThread {
            successCallback(t)
        }
    }, { t ->
        MyApplication.appContext.runOnUiThread {
            failCallback(t)
        }
    })
}

/**
 * Works like apiPost but hands the file to httpPostFile along with the form. The common-field list
 * is duplicated here, so a change to one list must be repeated in the other.
 */
fun <T> String.apiPostFile(params: HashMap<String, String>? = HashMap(),
                            file: File,
                        cls: Class<T>,
                        resultCallback:(T?) -> Unit = {},
                        successCallback:(T?) -> Unit = {},
                        failCallback:(Throwable) -> Unit,
) {
    // Common fields sent with every request
    params?.let {
        it["project"] = "ytbl"
        it["appId"] = "yb0003"
        it["channel"] = "xiaomi"
        it["systemName"] = "Android"
        it["systemVersion"] = "${Build.VERSION.SDK_INT}"
        it["versionCode"] = "2"
        it["versionName"] = "1.0.1"
        it["deviceNo"] = spGet(MyApplication.appContext, "deviceNo", "")
    }

    // Callbacks are delivered on the UI thread
    "${getURL()}${this}".httpPostFile(params, file, cls, { result ->
        MyApplication.appContext.runOnUiThread {
            resultCallback(result)
        }
    }, { t ->
        MyApplication.appContext.runOnUiThread {
            successCallback(t)
        }
    }, { t ->
        MyApplication.appContext.runOnUiThread {
            failCallback(t)
        }
    })
}

/**
 * The form the screens call: url is the path (see apiPost). Response class defaults to T. A
 * business code other than 200 and 10114 goes to sh when one is given, and error is then not
 * called for it; without sh it reaches error as before. All callbacks run on the UI thread.
 */
inline fun <reified T : Any> httpPost(url: String,
                                      params: Map<String, Any?>? = HashMap(),
                                      clazz: Class<T> = T::class.java,
                                      noinline sh: ((BaseDto) -> Unit)? = null,
                                      noinline success: (T?) -> Unit = {},
                                      noinline error: (Throwable) -> Unit = {},
) {
    // Passing null as the file selects the form path in httpPostTo.
    httpPostTo(url, params, null, clazz, sh, success, error)
}

/**
 * The multipart counterpart of httpPost; file is declared nullable but must be non-null.
 */
inline fun <reified T : Any> httpPostFile(url: String,
                                          params: Map<String, Any?>? = HashMap(),
                                          file: File?,
                                          clazz: Class<T> = T::class.java,
                                          noinline sh: ((BaseDto) -> Unit)? = null,
                                          noinline success: (T?) -> Unit = {},
                                          noinline error: (Throwable) -> Unit = {},
) {
    // The !! throws NullPointerException on a null file before any request is made.
    httpPostTo(url, params, file!!, clazz, sh, success, error)
}

/**
 * Null params stay null (no common fields); null values are left out and the others sent as text.
 * With a file the request is multipart (apiPostFile), otherwise a form (apiPost).
 */
@PublishedApi
internal fun <T> httpPostTo(url: String,
                            params: Map<String, Any?>?,
                            file: File?,
                            clazz: Class<T>,
                            sh: ((BaseDto) -> Unit)?,
                            success: (T?) -> Unit,
                            error: (Throwable) -> Unit) {
    // Example: {page=1, name=null, flag=true} becomes {page="1", flag="true"}. This new map is the
    // one apiPost fills with common fields, so the caller's map is left untouched.
    val form = params?.let { map ->
        HashMap<String, String>().apply { map.forEach { (k, v) -> if (v != null) put(k, v.toString()) } }
    }
    // result and fail are posted to the UI thread in that order, so the flag is set before fail runs.
    var handled = false
    // Runs for every parsed result. Only a BaseDto whose code is neither 200 nor 10114 counts as a
    // business error. For example, code 401 with sh set calls sh once and marks the flag; with sh
    // null or a non-BaseDto result, nothing happens.
    val result: (T?) -> Unit = { t ->
        if (sh != null && t is BaseDto && t.code != 200 && t.code != 10114) {
            handled = true
            sh(t)
        }
    }
    // Example: after the 401 above, a later failure is swallowed, while a failure with no prior
    // flagged result still reaches error.
    val fail: (Throwable) -> Unit = { if (!handled) error(it) }
    // success is passed through unchanged, so whether it also runs for a handled business code
    // depends on httpPost, not on this wrapper.
    if (file == null) url.apiPost(form, clazz, result, success, fail)
    else url.apiPostFile(form, file, clazz, result, success, fail)
}

/**
 * The base address for all requests. Setting the system property ytbl.api.url before a request
 * replaces the built-in default.
 */
fun getURL(): String {
    return System.getProperty("ytbl.api.url", "https://api.backend.example")
}

/**
 * Header names; nothing in this file sets them on a request.
 */
internal const val HEADER_TIME = "x-firebird-time"
internal const val HEADER_TERMINAL = "x-firebird-terminal"
internal const val HEADER_AUTHENTICATION = "x-firebird-authorization"
internal const val HEADER_UID = "x-firebird-uid"
/**
 * Endpoint paths relative to getURL(). Each starts with a slash because apiPost joins it to the
 * base with no separator.
 */
internal const val QUERY_VIP_NUMBER = "/business-user/v1/tribe/user/queryVipCount"
internal const val MALL_LIST = "/business-product/v1/tribe/goods/ignoreSign/mall/list"
internal const val MALL_DETAIL = "/business-product/v1/tribe/goods/ignoreSign/mall/detail"
internal const val SHOW_GOODS_LIST = "/business-product/v1/tribe/product/ignoreSign/showGoodsList"
internal const val WX_PAY = "/business-financial/v1/tribe/pay/wxPay"
internal const val BILL_LIST = "/business-financial/v1/tribe/pay/billList"
internal const val LOGIN = "/business-user/v1/tribe/user/login"
internal const val TRIBE_INFO = "/business-financial/v1/tribe/pay/tribeInfo"
internal const val FIND_ORDER_LIST = "/business-order/v1/tribe/order/orderList"
internal const val GET_DEFAULT_CASH_OUT_TYPE = "/business-financial/v1/tribe/pay/getDefautCashoutType"
internal const val CASH_OUT_ACCOUNT_INFO = "/business-financial/v1/tribe/pay/cashoutAccountInfo"
internal const val SMS_CODE = "/business-user/v1/tribe/user/smsCode"
internal const val MY_PURSE = "/business-financial/v1/tribe/pay/myPurse"
internal const val QUERY_USER_INFO = "/business-user/v1/tribe/user/queryUserInfo"
internal const val UPDATE_CASH_OUT_ACCOUNT = "/business-financial/v1/tribe/pay/addCashoutAccount"
internal const val CHECK_VERSION_UPDATE = "/business-user/v1/tribe/user/ignoreSign/checkVersionUpdate"
internal const val UPLOAD_IMAGE = "/business-user/v1/upload/uploadImage"
internal const val BANK_INFO = "/business-financial/v1/tribe/pay/queryBankInfoByCardNumber"
internal const val UPDATE_USER_INFO = "/business-user/v1/tribe/user/updateUserInfo"
internal const val TOOL_CONFIG = "/business-user/v1/tribe/user/config"
internal const val CASH_OUT = "/business-financial/v1/tribe/pay/cashOut"
internal const val VIP_PRODUCT = "/business-product/v1/tribe/goods/ignoreSign/buyVip/detail"
internal const val GIT_BUY_VIP_INFO = "/business-order/v1/tribe/order/getBuyVipInfo"
/**
 * This is the same path as SHOW_GOODS_LIST, so both constants reach the same endpoint.
 */
internal const val INDEX_PRODUCTS = "/business-product/v1/tribe/goods/ignoreSign/showGoodsList"
internal const val TO_BAY = "/business-order/v1/tribe/order/toBuy"
internal const val FIND_ORDER_DETAIL = "/business-order/v1/tribe/order/orderDetail"
internal const val UPDATE_ORDER_STATUS = "/business-order/v1/tribe/order/updateOrderStatus"
internal const val FIND_PRODUCT_DETAIL = "/business-product/v1/tribe/product/ignoreSign/surveyGoodsDetail"
/**
 * Unlike GET_CITY_BY_PID, this path has no ignoreSign segment.
 */
internal const val GET_CITY_ALL = "/business-user/v1/area/all"
internal const val QUERY_ADDRESS = "/business-financial/v1/tribe/pay/queryAddress"
internal const val SAVE_ADDRESS = "/business-financial/v1/tribe/pay/saveAddress"
internal const val GET_DEVICE_NO = "/business-user/v1/wool/user/ignoreSign/getDeviceNo"
internal const val GET_CITY_BY_PID = "/business-user/v1/area/ignoreSign/getByPid"
internal const val CANCELLATION = "/business-user/v1/tribe/user/cancellation"
internal const val QUERY_ORDER_ADDRESS = "/business-user/v1/tribe/user/queryOrderAddress"
internal const val CREATE_ORDER_ID = "/business-order/v1/tribe/order/createOrder"
internal const val FIND_ORDER_DETAIL_VIP = "/business-order/v1/tribe/order/vipOrderDetail"
internal const val QUERY_CONSUME = "/business-financial/v1/tribe/pay/queryConsume"
internal const val WALL = "/business-user/v1/tribe/user/wall"
internal const val MY_VIP_LIST = "/business-user/v1/tribe/user/myVipList"
