/*
 * Exercises the join page, the about screen, the contact rows of the customer-service and settings
 * screens, the personal-info screen and the WeChat helpers, using the HomeScreens helpers to log
 * in, launch screens and wait on the main looper. The first two tests log in at a chosen level
 * because these screens branch on the stored member level. Started activities are taken from the
 * application's queue with expectStarted and, where their content matters, launched again from
 * that intent.
 */
package com.zensara.ytbl

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.zensara.ytbl.activity.AboutActivity
import com.zensara.ytbl.activity.AboutUsActivity
import com.zensara.ytbl.activity.CloudWebActivity
import com.zensara.ytbl.activity.CustomerServiceActivity
import com.zensara.ytbl.activity.JoinOurActivity
import com.zensara.ytbl.activity.JoinVipActivity2
import com.zensara.ytbl.activity.PersonalInfoActivity
import com.zensara.ytbl.activity.SettingActivity
import com.zensara.ytbl.activity.WorkActivity
import com.zensara.ytbl.bean.UserBean
import com.zensara.ytbl.http.WebUrl
import com.zensara.ytbl.manager.UserInfoManager
import com.zensara.ytbl.util.saveBitmapFile
import com.zensara.ytbl.util.wxLogin
import com.zensara.ytbl.util.wxOpenMiNi
import com.zensara.ytbl.util.wxOpenScan
import com.zensara.ytbl.view.bannerLayout.BannerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Web pages, the about screens and the WeChat helpers. */
class AboutTest : HomeScreens() {

    /**
     * Starts JoinOurActivity with a title, the contact URL and pageFrom set to index. Each call
     * builds a fresh screen, so a later call sees whatever level is stored at that moment.
     */
    fun joinPage() = launch(
        JoinOurActivity::class.java, Intent(app, JoinOurActivity::class.java)
            .putExtra("title", "加入我们").putExtra("url", WebUrl.INSTANCE.contact).putExtra("pageFrom", "index")
    )

    /** The button and the service icon JoinOurActivity adds after 300 ms. */
    fun joinButtons(page: JoinOurActivity): Pair<TextView, View> {
        val container = page.findViewById<FrameLayout>(R.id.fl_container)
        // Child 1 is cast to the text button and child 2 is taken as the service icon, so the wait
        // must see all three children before reading them.
        waitUntil("bottom button") { container.childCount == 3 }
        return container.getChildAt(1) as TextView to container.getChildAt(2)
    }

    @Test
    fun joinPageLoadsNoviceChoiceAndLeadsOnByLevel() {
        login(level = 1)
        // The invite code is fetched from the user-info endpoint so that the expected novice page
        // URL can be built from it.
        val inviteCode = post<UserBean>("/business-user/v1/tribe/user/queryUserInfo", mapOf()).data!!.inviteCode
        val page = joinPage()
        assertTrue(texts(page.findViewById<View>(R.id.titleBar)).contains("新手特选"))
        val web = shadowOf(page.findViewById<WebView>(R.id.webView))
        // For this level-1 member the web view loads the novice page rather than the contact URL
        // passed in the intent.
        waitUntil("novice page") { web.lastLoadedUrl == WebUrl.INSTANCE.getNoviceChoice(inviteCode) }
        val (button, service) = joinButtons(page)
        assertEquals("立即传播", button.text.toString())
        button.performClick()
        val work = launch(WorkActivity::class.java, expectStarted(WorkActivity::class.java))
        assertTrue(texts(work.findViewById<View>(R.id.titleBar)).contains("工作台"))
        assertEquals(WebUrl.INSTANCE.getWork("1"), shadowOf(work.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        service.performClick()
        val contact = launch(CustomerServiceActivity::class.java, expectStarted(CustomerServiceActivity::class.java))
        // Both screens' phone rows must dial the same configured number. nextStartedActivity
        // removes each intent from the queue, so every pass reads the intent its own click
        // produced.
        for ((screen, row) in listOf(contact to R.id.cl_tel, launch(SettingActivity::class.java) to R.id.tv_tel)) {
            screen.findViewById<View>(row).performClick()
            val dial = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals("tel:" + app.getString(R.string.cloud_contact_tel), dial.dataString)
        }

        // Only the local level changes here, not the server's. A join page opened afterwards
        // labels its button differently and leads to JoinVipActivity2.
        UserInfoManager.INSTANCE.vipLevel = 0
        val (next, _) = joinButtons(joinPage())
        assertEquals("下一步", next.text.toString())
        next.performClick()
        expectStarted(JoinVipActivity2::class.java)
    }

    /**
     * The ShadowWXAPIFactory shadow is active for this test, and its sent list is read below to
     * get the shared image.
     */
    @Test
    @Config(shadows = [ShadowWXAPIFactory::class])
    fun aboutShowsVersionRowsAndSharesPosterOnlyForMembers() {
        login(level = 0)
        val about = launch(AboutActivity::class.java)
        val root = about.findViewById<View>(android.R.id.content)
        // The version text appears only after the screen's version check returns, so the test
        // waits for it instead of reading it at once.
        waitUntil("version") { root.text(R.id.tv_version_desc) == "已是最新版本" }
        about.findViewById<View>(R.id.rl_share_app).performClick()
        // A level-0 user who taps share gets only a refusal toast.
        waitToast("您还不是会员，不可以分享")

        about.findViewById<View>(R.id.rl_user_service).performClick()
        val agreement = expectStarted(CloudWebActivity::class.java)
        assertEquals(WebUrl.INSTANCE.webUserAgreement, agreement.getStringExtra("url"))
        about.findViewById<View>(R.id.rl_user_private).performClick()
        assertEquals(WebUrl.INSTANCE.webPrivacyAgreement, expectStarted(CloudWebActivity::class.java).getStringExtra("url"))
        about.findViewById<View>(R.id.rl_company).performClick()
        val company = launch(AboutUsActivity::class.java, expectStarted(AboutUsActivity::class.java))
        val banner = company.findViewById<BannerLayout>(R.id.banner_layout).getChildAt(0) as RecyclerView
        // The BannerLayout's first child is its RecyclerView, and the company page fills it with
        // four items.
        assertEquals(4, banner.adapter!!.itemCount)

        // A member's poster gets the invite QR code and goes to the WeChat SDK (which finds no WeChat here).
        login(level = 1)
        // The log and the sent list are both emptied first, so the wait and single() see only this
        // share.
        ShadowLog.clear()
        ShadowWXAPIFactory.sent.clear()
        about.findViewById<View>(R.id.rl_share_app).performClick()
        waitUntil("poster sent") { ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq") } }
        // the 540x960 poster stays upright on this screen, which is wider than it
        val image = ((ShadowWXAPIFactory.sent.single() as SendMessageToWX.Req).message.mediaObject as WXImageObject).imageData
        val poster = BitmapFactory.decodeByteArray(image, 0, image.size)
        assertTrue(poster.height > poster.width)
        // and a saved poster lands in the image folder, made on first use
        assertTrue(saveBitmapFile(poster).length() > 0)

        // Given "13812345678", the screen shows "138****5678". Of the invite text it keeps only
        // the code that follows the prefix.
        val info = launch(PersonalInfoActivity::class.java, PersonalInfoActivity.createIntent(about, "13812345678", "邀请码AB12CD"))
        val infoRoot = info.findViewById<View>(android.R.id.content)
        assertEquals("138****5678", infoRoot.text(R.id.tv_phone_num))
        assertEquals("AB12CD", infoRoot.text(R.id.tv_invite_num))
    }

    @Test
    fun weChatHelpersWithoutWeChatOnlyToast() {
        for (helper in listOf({ wxLogin() }, { wxOpenMiNi("gh_mini", "pages/index") }, { wxOpenScan() })) {
            // Resetting the toast before each helper keeps the previous helper's toast from
            // satisfying the wait.
            ShadowToast.reset()
            helper()
            waitToast("请先安装微信客户端")
        }
    }
}
