/*
 * Drives the app-update flow with the server's reported version. Version 1 brings an optional
 * update dialog on the splash, and cancelling it continues to GuideActivity. Version 2 brings a
 * required update dialog in SettingActivity with no ignore option. Pressing update there downloads
 * the package, shows progress to 100, and then starts an install intent served through the app's
 * FileProvider. The finally block puts the version back to 0 so the update dialog stays out of
 * other tests.
 */
package com.zensara.ytbl

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.zensara.ytbl.activity.GuideActivity
import com.zensara.ytbl.activity.SettingActivity
import com.zensara.ytbl.activity.SplashActivity
import org.junit.Assert.assertEquals
import java.io.File
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class UpdateTest : AppTest() {

    @Test
    fun splashOffersUpdateThenSettingsRequiresItDownloadsAndInstalls() {
        val app = RuntimeEnvironment.getApplication()
        server.setVersion(1, "修复了一些问题")
        try {
            launch(SplashActivity::class.java)
            // The dialog is opened by the splash's version check, so the test waits for it instead
            // of reading it at once.
            waitUntil("offered update") { ShadowDialog.getLatestDialog()?.isShowing == true }
            val offered = ShadowDialog.getLatestDialog()
            assertEquals("修复了一些问题", offered.findViewById<TextView>(R.id.tv_desc).text.toString())
            // tv_cancel being visible is what makes this offer optional; clicking it lets start-up
            // go on.
            assertEquals(View.VISIBLE, offered.findViewById<View>(R.id.tv_cancel).visibility)
            offered.findViewById<View>(R.id.tv_cancel).performClick()
            expectStarted(GuideActivity::class.java)

            server.setVersion(2, "必须更新")
            // The storage permission is granted through the shadow application before
            // SettingActivity starts its check.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            launch(SettingActivity::class.java)
            // The comparison is by identity, so it passes only once a new dialog has replaced the
            // one from the splash.
            waitUntil("required update") { ShadowDialog.getLatestDialog() !== offered }
            val required = ShadowDialog.getLatestDialog()
            assertEquals("必须更新", required.findViewById<TextView>(R.id.tv_update_desc).text.toString())
            assertEquals(View.GONE, required.findViewById<View>(R.id.tv_ignore).visibility)
            val update = required.findViewById<TextView>(R.id.tv_update)
            val progress = required.findViewById<ProgressBar>(R.id.tv_progress)
            update.performClick()
            // These are checked straight after the click, without waiting: the action row hides
            // and the progress bar shows at once.
            assertEquals(View.GONE, required.findViewById<View>(R.id.ll_action).visibility)
            assertEquals(View.VISIBLE, progress.visibility)
            // The button's text changing to the install label marks the end of the download.
            waitUntil("download") { update.text.toString() == "安装" }
            assertEquals(100, progress.progress)
            assertEquals(View.VISIBLE, update.visibility)

            var install: Intent? = null
            // The download's completion starts the install activity, so the started-activity queue
            // is polled until it appears.
            waitUntil("install") { shadowOf(app).nextStartedActivity?.also { install = it } != null }
            assertEquals(Intent.ACTION_VIEW, install!!.action)
            assertEquals("application/vnd.android.package-archive", install!!.type)
            assertEquals("com.zensara.ytbl.fileProvider", install!!.data!!.authority)
            // The content URI's path names the file in the cache directory that is checked below.
            assertEquals("/cache/ytbl-update.apk", install!!.data!!.path)
            // 48 × 1024 = 49152 bytes must have been written.
            assertEquals(48 * 1024L, File(app.cacheDir, "ytbl-update.apk").length())
        } finally {
            server.setVersion(0)
        }
    }
}
