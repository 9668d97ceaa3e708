package com.zensara.ytbl.http

import com.google.gson.Gson
import com.zensara.ytbl.bean.RequestBodyBean
import com.zensara.ytbl.util.AuthenticationUtil
import java.util.HashMap
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Response

class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The path keeps any query string; only the URL prefix is removed.
        val path = request.url().toString()
            .replace(URL, "")
        var type = request.body()?.contentType()?.type()
        var params : HashMap<String, Array<String>>?=null
        // Params are taken from Gson's reflection of the body's encodedNames and encodedValues.
        // With several url-encoded parts, the last one wins; with none, or a body that is no form,
        // nothing is signed but the headers.
        if (type == "multipart"){
            (request.body() as MultipartBody)
                .parts().forEach {
                    if (it.body().contentType() == MediaType.parse("application/x-www-form-urlencoded")){
                        params = getParams(Gson().toJson(it.body()))
                    }
                }
        }else{
            params = getParams(Gson().toJson(request.body()))
        }
        // Signing always uses "POST" whatever the request method.
        val time = request.headers()["x-firebird-time"]!!
        val auth = AuthenticationUtil.instance
            .setAuthentication("POST", path,
                params ?: HashMap(), time)
        val signedRequest = request.newBuilder()
            .headers(request.headers())
            .addHeader("x-firebird-authorization",auth)
            .build()
        return chain.proceed(signedRequest)
    }

    /**
     * Repeated names are grouped in order. For example, a=1, b=2, a=3 gives {a:[1,3], b:[2]}. A
     * name whose first value is empty is not added to the map, nor are its later values. Values
     * stay URL-encoded.
     */
    private fun getParams(bodyJson: String): HashMap<String, Array<String>> {
        // A request without a body gives the JSON null, and so no bean.
        val bean = Gson().fromJson(bodyJson, RequestBodyBean::class.java) ?: return HashMap()

        val seenNames = mutableListOf<String>()
        val map = HashMap<String, Array<String>>()
        for (i in 0 until bean.encodedNames.size){
            if (seenNames.contains(bean.encodedNames[i])){
                val array = map[bean.encodedNames[i]] ?: continue
                val values = array.toMutableList()
                values.add(bean.encodedValues[i])
                map[bean.encodedNames[i]] = values.toTypedArray()
            }else{
                seenNames.add(bean.encodedNames[i])
                if (bean.encodedValues[i].isNotEmpty()){
                    map.put(bean.encodedNames[i],
                        arrayOf<String>(bean.encodedValues[i])
                    )
                }
            }
        }
        return map
    }

}
