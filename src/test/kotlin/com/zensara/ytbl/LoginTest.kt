/*
 * Drives the login screen from phone entry to a stored session. A malformed number is refused with
 * a toast before any captcha appears. A valid one goes through the captcha dialog to an SMS send
 * and a countdown. A wrong code keeps the user logged out, and the right one fills UserInfoManager
 * and routes to address selection. The two Dialog extensions let the test find the captcha's
 * confirm button and read an error shown in a dialog.
 */
package com.zensara.ytbl

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.tencent.captchasdk.TCaptchaDialog
import com.zensara.ytbl.activity.AddressSelectionActivity
import com.zensara.ytbl.activity.CloudWebActivity
import com.zensara.ytbl.activity.GuideActivity
import com.zensara.ytbl.activity.LoginActivity
import com.zensara.ytbl.http.WebUrl
import com.zensara.ytbl.manager.UserInfoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The views of a dialog's window, depth first. */
fun Dialog.windowViews(): List<View> {
    // Pre-order walk: each view comes before its children, and a view that is not a ViewGroup
    // yields only itself.
    fun walk(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { walk(v.getChildAt(it)) } else emptyList()
    // The dialog must already have a window, or the `!!` throws.
    return walk(window!!.decorView)
}

/**
 * Only TextView subclasses contribute, which includes buttons and edit fields, so labels and typed
 * text both appear.
 */
fun Dialog.windowTexts() = windowViews().filterIsInstance<TextView>().map { it.text.toString() }

class LoginTest : AppTest() {

    @Test
    fun smsCodeThenLoginKeepsSessionAndRoutes() {
        val earlier = launch(GuideActivity::class.java)
        val login = launch(LoginActivity::class.java)
        // Opening the login screen leaves the guide screen finishing.
        assertTrue(earlier.isFinishing)
        val phone = login.findViewById<EditText>(R.id.et_phone)
        val sms = login.findViewById<EditText>(R.id.et_sms)
        val auth = login.findViewById<TextView>(R.id.btn_auth)
        val submit = login.findViewById<TextView>(R.id.tv_login)

        phone.setText("23800000000")
        auth.performClick()
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast())
        // The format check runs before the captcha, so no dialog is shown for a bad number.
        assertNull(ShadowDialog.getLatestDialog())

        val mobile = newMobile()
        phone.setText(mobile)
        auth.performClick()
        val captcha = ShadowDialog.getLatestDialog() as TCaptchaDialog
        // The confirm control is found by its label among all of the captcha window's views.
        captcha.windowViews().first { it is TextView && it.text.toString() == "确认" }.performClick()
        waitToast("短信发送成功")
        // The button stays disabled while it shows the countdown, so a second send cannot start at
        // once.
        waitUntil("countdown") { !auth.isEnabled && auth.text.toString() == "60秒" }
        // The code is read back from the server for this mobile, so the test can pick a
        // guaranteed-wrong one.
        val code = server.lastSmsCode(mobile)!!

        // Login needs the phone, a 6-character code and the ticked agreement.
        val wrong = if (code == "000000") "111111" else "000000"
        sms.setText(wrong)
        assertFalse(submit.isEnabled)
        login.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        assertTrue(submit.isEnabled)
        // Five characters turn the button off again even with the agreement ticked.
        sms.setText("00000")
        assertFalse(submit.isEnabled)
        sms.setText(wrong)
        submit.performClick()
        // The server's rejection of the code is shown in a dialog, not a toast.
        waitUntil("the server's error") { ShadowDialog.getLatestDialog().windowTexts().contains("验证码错误") }
        assertTrue(UserInfoManager.INSTANCE.isNotLogin)
        assertFalse(login.isFinishing)

        sms.setText(code)
        submit.performClick()
        // The address screen is started with path 2.
        assertEquals(2, expectStarted(AddressSelectionActivity::class.java).getIntExtra("path", 0))
        assertTrue(login.isFinishing)
        with(UserInfoManager.INSTANCE) {
            assertTrue(userId.isNotEmpty() && userToken.isNotEmpty() && secret.isNotEmpty())
            // A freshly registered user has VIP level 0.
            assertEquals(0, vipLevel)
        }

        login.findViewById<View>(R.id.tv_user_agreement).performClick()
        // Each agreement link opens CloudWebActivity with its matching WebUrl address.
        assertEquals(WebUrl.INSTANCE.webUserAgreement, expectStarted(CloudWebActivity::class.java).getStringExtra("url"))
        login.findViewById<View>(R.id.tv_privacy_agreement).performClick()
        assertEquals(WebUrl.INSTANCE.webPrivacyAgreement, expectStarted(CloudWebActivity::class.java).getStringExtra("url"))
    }
}
