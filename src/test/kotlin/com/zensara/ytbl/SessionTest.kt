/*
 * Checks request signing against the server used by the tests, with one logged-in user. First,
 * hand-built calls that carry the signing headers are accepted for several kinds of body. Then a
 * wrong secret, and after it an unknown token, are each sent through AddressSelectionActivity to
 * see how the app responds. The steps run in order and share that user, so each step must put back
 * what the step before it changed.
 */
package com.zensara.ytbl

import android.content.Intent
import android.widget.EditText
import com.zensara.ytbl.activity.AddressSelectionActivity
import com.zensara.ytbl.activity.LoginActivity
import com.zensara.ytbl.http.okHttpClient
import com.zensara.ytbl.manager.UserInfoManager
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class SessionTest : AppTest() {

    @Test
    fun signedRequestsServedAndExpiredSessionOpensLogin() {
        val user = login()
        val signed = launch(AddressSelectionActivity::class.java)
        // The hint text appears only once the page has loaded, so the checks below start from a
        // settled screen.
        waitUntil("saved address or hints") {
            signed.findViewById<EditText>(R.id.et_recipient_name).hint?.toString() == "收货人姓名不超过10个字"
        }

        // Bodies that are no form, or a form whose repeated name starts empty, are signed too.
        fun send(body: RequestBody?) = okHttpClient.newCall(
            Request.Builder().url(server.url + "/business-financial/v1/tribe/pay/queryAddress").method(if (body == null) "GET" else "POST", body)
                .header("x-firebird-time", "1").header("x-firebird-uid", user.userId).build()
        ).execute().use { it.code() to it.body()!!.string().substringBefore(',') }
        val file = RequestBody.create(MediaType.parse("image/jpeg"), byteArrayOf(1))
        // Only the text before the first comma is compared: a reply of {"code":200,"data":…}
        // becomes {"code":200, so the rest of the payload does not matter.
        assertEquals(200 to "{\"code\":200", send(MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "a.jpg", file).build()))
        assertEquals(200 to "{\"code\":200", send(RequestBody.create(MediaType.parse("application/json"), "{}")))
        assertEquals(200 to "{\"code\":200", send(FormBody.Builder().add("a", "").add("a", "1").build()))
        // A null body makes send() use GET, and only the status is checked: 405 shows the address
        // query is refused unless it is posted.
        assertEquals(405, send(null).first)

        // A signature made with another secret is refused with the server's error.
        UserInfoManager.INSTANCE.secret = user.secret.reversed()
        launch(AddressSelectionActivity::class.java)
        waitUntil("signature refused") { ShadowDialog.getLatestDialog()?.windowTexts()?.contains("签名校验失败") == true }

        // A token the server does not know: 10114, RxBus 100, the user is cleared and logs in again.
        UserInfoManager.INSTANCE.secret = user.secret
        // The secret is put back first so that only the token is wrong; with the reversed secret
        // still set, the signature error would come first.
        UserInfoManager.INSTANCE.userToken = "expired"
        launch(AddressSelectionActivity::class.java)
        val intent = expectStarted(LoginActivity::class.java)
        // The login screen must carry FLAG_ACTIVITY_NEW_TASK in addition to being started.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(UserInfoManager.INSTANCE.isNotLogin)
        assertEquals("", UserInfoManager.INSTANCE.secret)
    }
}
