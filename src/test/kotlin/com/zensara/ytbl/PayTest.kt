package com.zensara.ytbl

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendState
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.bean.CreateOrderBean
import com.zensara.ytbl.bean.ReceivedAddressBean
import com.zensara.ytbl.http.httpPost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static
import java.lang.reflect.Proxy

/**
 * Where the app hands a request to the WeChat SDK: every IWXAPI the SDK makes is wrapped so that the requests
 * passed to sendReq are recorded; the call still goes to the SDK, which without a WeChat app sends nothing.
 */
@Implements(WXAPIFactory::class, isInAndroidSdk = false)
class ShadowWXAPIFactory {
    @ForType(WXAPIFactory::class)
    interface Factory {
        @Static
        @Direct
        fun createWXAPI(context: Context, appId: String?, checkSignature: Boolean, launchMode: Int): IWXAPI
    }

    companion object {
        val sent = mutableListOf<BaseReq>()

        @JvmStatic
        @Implementation
        fun createWXAPI(context: Context, appId: String?, checkSignature: Boolean, launchMode: Int): IWXAPI {
            val api = reflector(Factory::class.java).createWXAPI(context, appId, checkSignature, launchMode)
            return Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
                if (method.name == "sendReq") sent.add(args[0] as BaseReq)
                method.invoke(api, *(args ?: emptyArray()))
            } as IWXAPI
        }
    }
}

/** Tests of the buying flows, which end by handing a PayReq to the WeChat SDK. */
@Config(shadows = [ShadowWXAPIFactory::class])
abstract class PayTest : AppTest() {

    @Before
    fun forgetSentRequests() = ShadowWXAPIFactory.sent.clear()

    /** Waits for the PayReq the app sends and checks it carries the stand-in's wxPay answer for [orderId]. */
    fun expectPayReq(orderId: String, buyType: String): PayReq {
        waitUntil("PayReq sent to WeChat") { ShadowWXAPIFactory.sent.isNotEmpty() }
        val req = ShadowWXAPIFactory.sent.removeAt(0) as PayReq
        assertEquals(BackendState.WX_APPID, req.appId)
        assertEquals(BackendState.WX_MCH_ID, req.partnerId)
        assertEquals("Sign=WXPay", req.packageValue)
        assertTrue(req.prepayId.startsWith("wx") && req.sign.matches(Regex("[0-9A-F]{32}")))
        assertEquals("{orderId:$orderId,buyType:$buyType}", req.extData)
        return req
    }

    /** Posts through the app's own signed request helper and waits for the answer. */
    inline fun <reified T : BaseDto> post(url: String, params: Map<String, Any?>): T {
        var answer: T? = null
        httpPost<T>(url, params, sh = { answer = it as T }, success = { answer = it }, error = { throw it })
        waitUntil(url) { answer != null }
        return answer!!
    }

    fun saveAddress(name: String = "张三") = post<BaseDto>(
        "/business-financial/v1/tribe/pay/saveAddress",
        mapOf(
            "name" to name, "mobile" to "13800000000", "address" to "文三路1号",
            "provinceCode" to "330000", "cityCode" to "330100", "countyCode" to "330106"
        )
    )

    /** A goods order (or with [goodsId] null a membership order), as the order pages create it; the saved address is used. */
    fun createOrder(goodsId: String?, count: Int = 1): String {
        val params = if (goodsId == null) mapOf("isBuyVip" to "1") else {
            val address = post<ReceivedAddressBean>("/business-financial/v1/tribe/pay/queryAddress", emptyMap())
            mapOf("goodsId" to goodsId, "goodsCount" to count, "isBuyVip" to "0", "addrId" to address.data.id)
        }
        val answer = post<CreateOrderBean>("/business-order/v1/tribe/order/createOrder", params)
        assertEquals(answer.error_txt, 200, answer.code)
        return answer.data.orderId
    }

    fun Activity.view(id: Int): View = findViewById(id)
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.shown(id: Int) = view(id).visibility == View.VISIBLE
    fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
}
