package com.zensara.ytbl

import com.zensara.ytbl.activity.AddressSelectionActivity
import com.zensara.ytbl.activity.GuideActivity
import com.zensara.ytbl.activity.LoginActivity
import com.zensara.ytbl.activity.SplashActivity
import com.zensara.ytbl.util.spGet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class SplashTest : AppTest() {

    @Test
    fun firstStartGuidesThenLoginThenAddress() {
        val app = RuntimeEnvironment.getApplication()
        launch(SplashActivity::class.java)
        expectStarted(GuideActivity::class.java)
        val deviceNo = spGet(app, "deviceNo", "") as String
        assertTrue(deviceNo.isNotEmpty())

        launch(SplashActivity::class.java)
        expectStarted(LoginActivity::class.java)
        assertEquals(deviceNo, spGet(app, "deviceNo", ""))
        assertEquals(2, spGet(app, "startUpCount", 0) as Int)

        login()
        launch(SplashActivity::class.java)
        assertEquals(2, expectStarted(AddressSelectionActivity::class.java).getIntExtra("path", 0))
    }
}
