/*
 * Sets up one shared OkHttp client, whose RequestInterceptor adds a signature header, and wraps
 * the building and asynchronous sending of POST requests. The String.httpPost variants add
 * terminal, time and uid headers, then hand the request to one of two Request.enqueueHttp
 * functions. One passes the raw Response or IOException straight through; the other parses the
 * JSON body with Gson into the caller's class and routes it by HTTP status and by the body's code
 * field. initOkHttp must run before any request, because okHttpClient is lateinit.
 */
package com.zensara.ytbl.http

import com.blankj.rxbus.RxBus
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.manager.UserInfoManager
import com.zensara.ytbl.util.d
import com.zensara.ytbl.util.e
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Reading this before initOkHttp has run throws UninitializedPropertyAccessException.
 */
lateinit var okHttpClient: okhttp3.OkHttpClient

val gson = Gson()

/**
 * 初始化okHttp
 */
fun initOkHttp() {
    // Each call builds a new client and replaces the old one.
    okHttpClient = OkHttpClient()
        .newBuilder()
        .addInterceptor(RequestInterceptor())
        .apply {
            connectTimeout(20000, TimeUnit.MILLISECONDS)
            readTimeout(30000, TimeUnit.MILLISECONDS)
            writeTimeout(20000, TimeUnit.MILLISECONDS)
            followSslRedirects(true)
            retryOnConnectionFailure(true)
        }.build()
}


/**
 * The callbacks run on OkHttp's dispatcher thread, not the main thread. On HTTP 200, result always
 * gets the parsed body first; success or fail then follows from the body's code.
 */
fun <T> Request.enqueueHttp(
    cls: Class<T>,
    result: ((T?) -> Unit),
    success: ((T?) -> Unit),
    fail: ((Throwable) -> Unit)
): Call {
    val call = okHttpClient.newCall(this)
    call.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // The IOException is only logged; callers get a fixed message instead, in an exception of
            // the same kind for a timeout or an unknown host (the splash offers a retry for those).
            e("httpError----->请求：${this@enqueueHttp}\n----->错误：${e.message} ")
            val msg = "您的网络不好，请确认网络是否连接"
            fail(if (e is SocketTimeoutException) SocketTimeoutException(msg) else if (e is UnknownHostException) UnknownHostException(msg) else Exception(msg))
        }

        override fun onResponse(call: Call, response: Response) {
            try {
                // The body can be read only once, so it is kept as a string and may be null.
                val body = response.body()?.string()
                d("httpError----->请求：${this@enqueueHttp}\n----->成功：$body ")
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // The body is parsed once for its code and again for each callback, so result
                    // and success get separate objects.
                    val baseDto = gson.fromJson(body, BaseDto::class.java)
                    result.invoke(gson.fromJson(body, cls))
                    // For example, HTTP 200 with code 500 gives result the parsed object, then
                    // fail with error_txt.
                    when (baseDto.code) {
                        200 -> {
                            success.invoke(gson.fromJson(body, cls))
                        }
                        // For 10114 only the RxBus event is posted; neither success nor fail runs.
                        10114 -> {
                            RxBus.getDefault().post(100)
                        }
                        else -> fail.invoke(Throwable(baseDto.error_txt))
                    }
                } else if (response.code() in 204..205) {
                    // For 204 and 205, success gets null and result is not called.
                    success.invoke(null)
                } else if (response.code() in 400..499) {
                    fail.invoke(Exception("客户端异常"))
                } else if (response.code() in 500..599) {
                    fail.invoke(Exception("服务异常"))
                } else {
                    // Any other status, such as 3xx or 206, ends here.
                    fail.invoke(Exception("系统异常"))
                }
            } catch (e: Throwable) {
                // This also catches exceptions thrown by result or success, so fail can run after
                // one of those callbacks has already run.
                if (e is SocketTimeoutException) {
                    fail.invoke(Exception("您的网络不好，请确认网络是否连接"))
                } else if (e is UnknownHostException) {
                    fail.invoke(Exception("服务正在维护，请稍后再试"))
                } else {
                    fail.invoke(Exception("未知错误"))
                }
                e.printStackTrace()
                d("httpError----->请求：${this@enqueueHttp}----->catch错误：${e.message} ")
            }
        }
    })
    return call
}

/**
 * The Response is handed over unread, so the caller must consume or close its body. Failures pass
 * the original IOException.
 */
fun Request.enqueueHttp(
    success: ((Response) -> Unit),
    fail: ((Throwable) -> Unit)
): Call {
    val call = okHttpClient.newCall(this)
    call.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            e("httpGetError----->请求：${this@enqueueHttp}" + "n----->错误：${e.message}")
            fail(e)
        }

        override fun onResponse(call: Call, response: Response) {
            success.invoke(response)
        }
    })
    return call
}


fun String.httpPost(
    requestBody: RequestBody,
    success: ((Response) -> Unit),
    fail: ((Throwable) -> Unit)
): Call {
    // The time header is read by RequestInterceptor with !!, so any request sent through
    // okHttpClient must carry it. The header value is the time the request was built, in
    // milliseconds.
    val request = Request.Builder()
        .url(this)
        .post(requestBody)
        .addHeader("x-firebird-terminal", "android")
        .addHeader("x-firebird-time", System.currentTimeMillis().toString())
        .addHeader("x-firebird-uid", UserInfoManager.INSTANCE.userId)
        .build()
    return request.enqueueHttp(success, fail)
}

fun <T> String.httpPost(
    requestBody: RequestBody,
    cls: Class<T>,
    result: ((T?) -> Unit),
    success: ((T?) -> Unit),
    fail: ((Throwable) -> Unit)
): Call {
    val request = Request.Builder()
        .url(this)
        .post(requestBody)
        .addHeader("x-firebird-terminal", "android")
        .addHeader("x-firebird-time", System.currentTimeMillis().toString())
        .addHeader("x-firebird-uid", UserInfoManager.INSTANCE.userId)
        .build()
    return request.enqueueHttp(cls, result, success, fail)
}

fun <T> String.httpPost(
    formData: HashMap<String, String>?,
    cls: Class<T>,
    result: ((T?) -> Unit),
    success: ((T?) -> Unit),
    fail: ((Throwable) -> Unit)
): Call {
    // A null or empty map gives an empty form body.
    return httpPost(createFormBody(formData), cls, result, success, fail)
}

/**
 * The body holds the file under the name "file", then the whole url-encoded form as one part,
 * which is the part RequestInterceptor signs. Each field is then added again as its own form-data
 * part.
 */
fun <T> String.httpPostFile(
    formData: HashMap<String, String>? = HashMap(),
    file: File,
    cls: Class<T>,
    onResult: ((T?) -> Unit),
    success: ((T?) -> Unit),
    fail: ((Throwable) -> Unit)
): Call {
    val multipartBody = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("file", file.name, file.createFileBody())
        .addPart(createFormBody(formData))
        .apply {
            formData?.takeIf {
                it.isNotEmpty()
            }?.forEach {
                val value = it.value
                if (it.value.startsWith("[")) {
                    // Gson throws on a value that starts with "[" but is not a JSON array. That
                    // happens here, before the call is queued, so the caller of httpPostFile gets
                    // the exception.
                    Gson().fromJson<Array<String>>(
                        it.value,
                        object : TypeToken<Array<String>>() {
                        }.type
                    )?.apply {
                        forEach { element ->
                            if (element.isNotEmpty()) {
                                addFormDataPart(it.key, element)
                            }
                        }
                    }
                } else {
                    addFormDataPart(it.key, value)
                }
            }
        }
        .build()
    return httpPost(multipartBody, cls, onResult, success, fail)
}


/**
 * Values that start with "[" are read as JSON string arrays and added as repeated fields, and
 * empty elements are skipped. For example, ids="[\"a\",\"\",\"b\"]" adds ids=a and ids=b. Other
 * values, empty ones included, are added as they are.
 */
fun createFormBody(params: HashMap<String, String>?): RequestBody {
    return FormBody.Builder()
        .apply {
            params?.takeIf {
                it.isNotEmpty()
            }?.forEach {
                val value = it.value
                if (it.value.startsWith("[")) {
                    Gson().fromJson<Array<String>>(
                        it.value,
                        object : TypeToken<Array<String>>() {
                        }.type
                    )?.apply {
                        forEach { element ->
                            if (element.isNotEmpty()) {
                                add(it.key, element)
                            }
                        }
                    }
                } else {
                    add(it.key, value)
                }
            }
        }.build()
}

fun File.createFileBody(): RequestBody {
    // The whole file becomes the body, with media type multipart/form-data.
    return FormBody.create(MediaType.parse("multipart/form-data"), this)
}
