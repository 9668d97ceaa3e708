package com.zensara.ytbl

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.BackendServer
import backend.TestLogin
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zensara.ytbl.manager.UserInfoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Runs the app under Robolectric against the backend stand-in (stubs/backend), started once per sandbox. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: BackendServer by lazy { Backend.start(0) }
        private var mobiles = 0
    }

    @Before
    fun pointAppAtBackend() {
        System.setProperty("ytbl.api.url", server.url)
    }

    /** A mobile number no earlier test has used. */
    fun newMobile() = "13" + "%09d".format((System.nanoTime() / 1000 + mobiles++) % 1_000_000_000)

    /** Logs a new user in on the stand-in and keeps the session as LoginActivity does. */
    fun login(mobile: String = newMobile(), level: Int = 0): TestLogin {
        val user = server.loginUser(mobile)
        if (level != 0) server.setUserLevel(user.userId, level)
        UserInfoManager.INSTANCE.userId = user.userId
        UserInfoManager.INSTANCE.userToken = user.token
        UserInfoManager.INSTANCE.secret = user.secret
        UserInfoManager.INSTANCE.vipLevel = level
        return user
    }

    /** Runs the main looper (advancing its clock) until [done] holds; replies come from OkHttp threads. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** Waits for the next activity the app starts (from any context) and checks its class. */
    fun expectStarted(cls: Class<*>): Intent {
        var intent: Intent? = null
        waitUntil("start of ${cls.simpleName}") {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        assertEquals(cls.name, intent!!.component?.className)
        return intent!!
    }

    fun waitToast(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /** Runs [block] with the backend unreachable and waits for the app's network toast; then points back at it. */
    fun <T> offline(block: () -> T): T {
        System.setProperty("ytbl.api.url", "http://backend.invalid")
        try {
            return block().also { waitToast("您的网络不好，请确认网络是否连接") }
        } finally {
            System.setProperty("ytbl.api.url", server.url)
        }
    }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The laid-out row at [position], scrolled into view. */
    fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        waitUntil("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Waits until the layout is idle; the screens also end load-more with finishLoadMore(1000): that passes first. */
    fun SmartRefreshLayout.atRest() = apply {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil("refresh layout at rest") { state == RefreshState.None }
    }
}
