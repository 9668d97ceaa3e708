/*
 * Covers the account screens: settings rows, logout and account cancellation, the profile with
 * avatar, nickname and referrer, and withdrawal accounts. Each text field is changed through
 * EditActivity. The edit helper takes the intent the calling screen started, runs EditActivity
 * with it, saves, and hands the result back to the caller. Confirmations go through the latest
 * AlertDialog, checked by its exact message. The tests then reopen the screens to show the saved
 * values come back from the server and that set fields are locked.
 */
package com.zensara.ytbl

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.blankj.rxbus.RxBus
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.zensara.ytbl.activity.AboutActivity
import com.zensara.ytbl.activity.AddressSelectionActivity
import com.zensara.ytbl.activity.EditActivity
import com.zensara.ytbl.activity.LoginActivity
import com.zensara.ytbl.activity.SettingActivity
import com.zensara.ytbl.activity.UserInfoSetActivity
import com.zensara.ytbl.activity.UserSecretActivity
import com.zensara.ytbl.manager.UserInfoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class ProfileTest : AppTest() {

    /**
     * Clicks a child of this view by id, so a whole screen can be driven from its decor view.
     */
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The latest dialog must be an AlertDialog with exactly this message before the chosen button
     * is pressed.
     */
    private fun dialogButton(message: String, which: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(message, shadowOf(dialog).message)
        dialog.getButton(which).performClick()
    }

    /** Opens EditActivity as [from] asked for it, saves [data] (and [name]) and hands the result back. */
    private fun edit(from: Activity, data: String, name: String? = null): Intent {
        // Toasts are cleared first, so the caller's next toast wait sees only the toast from this
        // save.
        ShadowToast.reset()
        // The request is the intent the calling screen started, so EditActivity is run with the
        // caller's own extras.
        val request = expectStarted(EditActivity::class.java)
        val edit = launch(EditActivity::class.java, request)
        val root = edit.window.decorView
        // The name field is shown only when the caller's request asks for a name, and a name is
        // passed just then.
        assertEquals(name != null, root.shown(R.id.et_name))
        root.findViewById<TextView>(R.id.et_content).text = data
        name?.let { root.findViewById<TextView>(R.id.et_name).text = it }
        root.click(R.id.tv_save)
        assertEquals(EditActivity.RESULT_SAVED, shadowOf(edit).resultCode)
        // The edit screen's result code and data go back to the caller's onActivityResult as the
        // reply to this request.
        shadowOf(from).receiveResult(request, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        return request
    }

    @Test
    fun settingsRowsLogOutAndCancelAccount() {
        val mobile = newMobile()
        val user = login(mobile)
        // Every settings row used here sits on this one decor view.
        val root = launch(SettingActivity::class.java).window.decorView
        root.click(R.id.rl_user_info)
        expectStarted(UserInfoSetActivity::class.java)
        root.click(R.id.rl_wallet_set)
        expectStarted(UserSecretActivity::class.java)
        root.click(R.id.rl_about)
        expectStarted(AboutActivity::class.java)
        root.click(R.id.tv_tel)
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial number comes from the cloud_contact_tel string resource.
        assertEquals(Uri.parse("tel:" + app.getString(R.string.cloud_contact_tel)), dial.data)

        root.click(R.id.tv_logout)
        // The negative button leaves the user logged in.
        dialogButton("确定要退出登录吗?", DialogInterface.BUTTON_NEGATIVE)
        assertTrue(UserInfoManager.INSTANCE.isLogin)
        root.click(R.id.tv_logout)
        dialogButton("确定要退出登录吗?", DialogInterface.BUTTON_POSITIVE)
        assertFalse(UserInfoManager.INSTANCE.isLogin)
        // Logging out lands on the login screen.
        expectStarted(LoginActivity::class.java)

        // Cancelling the account ends the user on the server: the mobile then makes a new user.
        login(mobile)
        // This row opens the account cancellation confirmation.
        root.click(R.id.rl_contact_customer_service)
        dialogButton("确定要注销账户吗?", DialogInterface.BUTTON_POSITIVE)
        waitToast("注销成功")
        assertFalse(UserInfoManager.INSTANCE.isLogin)
        expectStarted(LoginActivity::class.java)
        // A later login with the same mobile gets a different user id.
        assertNotEquals(user.userId, server.loginUser(mobile).userId)
    }

    @Test
    fun profileShowsAndEditsUserInfo() {
        // The inviter exists only on the server; the device logs in as a second user.
        val inviter = server.loginUser(newMobile())
        val mobile = newMobile()
        val user = login(mobile)
        val info = launch(UserInfoSetActivity::class.java)
        var root = info.window.decorView
        // Until a nickname is set, the name row shows the mobile.
        waitUntil("user info") { root.text(R.id.tv_user_name) == mobile }
        // The member number shown is "YT" followed by the user id.
        assertEquals("YT" + user.userId, root.text(R.id.tv_vip_number))
        assertTrue(root.text(R.id.tv_register_time).isNotEmpty())
        // The next arrow shows while the referrer can still be set.
        assertTrue(root.shown(R.id.iv_next))

        root.click(R.id.msv_copy)
        waitToast("已成功复制到粘贴版")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy puts the member number on the clipboard, not the mobile.
        assertEquals("YT" + user.userId, clipboard.primaryClip!!.getItemAt(0).text.toString())
        root.click(R.id.cl_address)
        // The address row opens address selection with path 3.
        assertEquals(3, expectStarted(AddressSelectionActivity::class.java).getIntExtra("path", 0))

        // The avatar: the picked image is uploaded, then its address saved.
        root.click(R.id.civ_header)
        // A temporary file with a .png name gives the upload a real path to read.
        val image = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        val media = LocalMedia().apply {
            path = image.path
            compressPath = image.path
            isCompressed = true
            mimeType = "image/png"
        }
        // The picker's static result listener is called directly with the picked media, standing
        // in for a real pick.
        PictureSelectionConfig.listener.onResult(listOf(media))
        waitToast("用户头像更新成功")

        // The list both gathers events and serves as the subscription key.
        val events = ArrayList<Int?>()
        RxBus.getDefault().subscribe(events, object : RxBus.Callback<Int?>() {
            override fun onEvent(t: Int?) {
                events.add(t)
            }
        })
        root.click(R.id.tv_user_name)
        val request = edit(info, "小明")
        // The nickname edit asks for title, hint and a limit of 10 characters.
        assertEquals(listOf("昵称", "请输入昵称", 10), listOf(request.getStringExtra("title"), request.getStringExtra("hint"), request.getIntExtra("maxLength", 0)))
        waitToast("用户信息更新成功")
        assertEquals("小明", root.text(R.id.tv_user_name))
        // A nickname save posts 500 on RxBus.
        waitUntil("RxBus 500") { events.contains(500) }
        RxBus.getDefault().unregister(events)
        root.click(R.id.cl_recommend)
        // The referrer is entered as a member number: "YT" plus the inviter's id.
        edit(info, "YT" + inviter.userId)
        waitToast("用户信息更新成功")

        // Shown again: the nickname, and the referrer locked.
        root = launch(UserInfoSetActivity::class.java).window.decorView
        // A fresh screen reads the referrer back from the server.
        waitUntil("referrer") { root.text(R.id.tv_recommend_number) == "YT" + inviter.userId }
        assertEquals("小明", root.text(R.id.tv_user_name))
        assertFalse(root.shown(R.id.iv_next))
        // Once a referrer is set, the row loses its arrow and no longer responds to taps.
        assertFalse(root.findViewById<View>(R.id.cl_recommend).isClickable)
    }

    @Test
    fun withdrawAccountsSavedAndLocked() {
        login()
        val secret = launch(UserSecretActivity::class.java)
        var root = secret.window.decorView
        root.click(R.id.cl_bank)
        val request = edit(secret, "6227001234567890", "李四")
        // The bank account edit is opened with inputType 2.
        assertEquals(2, request.getIntExtra("inputType", 0))
        waitToast("提现账号设置成功")
        // A saved account hides its arrow.
        assertFalse(root.shown(R.id.iv_bank_next))
        root.click(R.id.cl_bank)
        // Tapping a saved bank row starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        root.click(R.id.cl_email)
        edit(secret, "li@example.com", "李四")
        waitToast("提现账号设置成功")
        // The email account locks in the same way.
        assertFalse(root.shown(R.id.iv_zfb_next))

        root = launch(UserSecretActivity::class.java).window.decorView
        // A fresh screen shows both saved accounts and both arrows hidden.
        waitUntil("bound accounts") { root.text(R.id.tv_bank_code) == "6227001234567890" && root.text(R.id.tv_zfb_emal) == "li@example.com" }
        assertFalse(root.shown(R.id.iv_bank_next) || root.shown(R.id.iv_zfb_next))
    }
}
