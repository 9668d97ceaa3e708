/*
 * Follows SplashActivity's routing as the stored preferences change. The first launch goes to
 * GuideActivity and stores a device number. The second launch goes to LoginActivity, keeps that
 * number and counts two starts. After login, a launch opens the address page with path 2. A second
 * test points the API at a host that cannot be reached: it checks the retry-or-exit dialog, and
 * then checks that a stored device number lets start-up go on to login.
 */
package com.zensara.ytbl

import com.zensara.ytbl.activity.AddressSelectionActivity
import com.zensara.ytbl.activity.GuideActivity
import com.zensara.ytbl.activity.LoginActivity
import com.zensara.ytbl.activity.SplashActivity
import com.zensara.ytbl.util.spGet
import com.zensara.ytbl.util.spSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import android.widget.Button
import org.robolectric.RuntimeEnvironment

class SplashTest : AppTest() {

    @Test
    fun firstStartGuidesThenLoginThenAddress() {
        val app = RuntimeEnvironment.getApplication()
        launch(SplashActivity::class.java)
        expectStarted(GuideActivity::class.java)
        val deviceNo = spGet(app, "deviceNo", "")
        // The device number is created on the first start, before any login.
        assertTrue(deviceNo.isNotEmpty())

        launch(SplashActivity::class.java)
        expectStarted(LoginActivity::class.java)
        assertEquals(deviceNo, spGet(app, "deviceNo", ""))
        // startUpCount counts launches, so two launches of the splash give 2.
        assertEquals(2, spGet(app, "startUpCount", 0) as Int)

        login()
        launch(SplashActivity::class.java)
        // path 2 is the value the splash passes when a logged-in user is sent to the address page.
        assertEquals(2, expectStarted(AddressSelectionActivity::class.java).getIntExtra("path", 0))
    }

    @Test
    fun unreachableBackendOffersRetryOrExit() {
        // Names under the reserved .invalid domain never resolve, so the version check fails for
        // certain.
        System.setProperty("ytbl.api.url", "http://backend.invalid")
        val splash = launch(SplashActivity::class.java)
        waitUntil("the no-network dialog") { ShadowDialog.getLatestDialog()?.windowTexts()?.contains("哎呀，找不到网路了") == true }
        // Of the dialog's buttons, only the one labelled with the exit text is clicked; first()
        // throws if it is missing.
        ShadowDialog.getLatestDialog().windowViews().filterIsInstance<Button>().first { it.text == "退出" }.performClick()
        // isFinishing shows the exit button closes the splash itself and does not only dismiss the
        // dialog.
        assertTrue(splash.isFinishing)

        // With the device number kept, a failed version check is passed over.
        spSet(RuntimeEnvironment.getApplication(), "deviceNo", "D1")
        launch(SplashActivity::class.java)
        expectStarted(LoginActivity::class.java)
    }
}
