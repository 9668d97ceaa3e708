package com.zensara.ytbl

import android.content.Intent
import android.widget.EditText
import com.zensara.ytbl.activity.AddressSelectionActivity
import com.zensara.ytbl.activity.LoginActivity
import com.zensara.ytbl.manager.UserInfoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class SessionTest : AppTest() {

    @Test
    fun signedRequestsServedAndExpiredSessionOpensLogin() {
        val user = login()
        val signed = launch(AddressSelectionActivity::class.java)
        waitUntil("saved address or hints") {
            signed.findViewById<EditText>(R.id.et_recipient_name).hint?.toString() == "收货人姓名不超过10个字"
        }

        // A signature made with another secret is refused with the server's error.
        UserInfoManager.INSTANCE.secret = user.secret.reversed()
        launch(AddressSelectionActivity::class.java)
        waitUntil("signature refused") { ShadowDialog.getLatestDialog()?.windowTexts()?.contains("签名校验失败") == true }

        // A token the server does not know: 10114, RxBus 100, the user is cleared and logs in again.
        UserInfoManager.INSTANCE.secret = user.secret
        UserInfoManager.INSTANCE.userToken = "expired"
        launch(AddressSelectionActivity::class.java)
        val intent = expectStarted(LoginActivity::class.java)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(UserInfoManager.INSTANCE.isNotLogin)
        assertEquals("", UserInfoManager.INSTANCE.secret)
    }
}
