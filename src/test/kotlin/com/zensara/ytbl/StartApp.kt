/*
 * Walks through the app's screens and prints them, with no assertions. follow() builds
 * SplashActivity. Whenever the running activity starts another one within a few seconds, it builds
 * that activity too, and it stops once no new start comes. start() walks once as a fresh install,
 * then logs in, saves a default address over HTTP and walks again, so the two printouts show the
 * two routes.
 */
package com.zensara.ytbl

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zensara.ytbl.activity.SplashActivity
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.http.httpPost
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The start (README): launches the app from SplashActivity against the backend stand-in, follows the
 * activities the app itself starts and prints each screen, until the app waits for the user. Run with
 * `mvn -q test -Dtest=StartApp`; its name keeps it out of the ordinary test run.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        println("== start 1: a fresh install")
        follow()
        println("== start 2: a user logged in with a saved delivery address")
        val user = login()
        // The success callback sets saved; without the wait, the second walk could begin before
        // the address exists.
        var saved = false
        httpPost("/business-financial/v1/tribe/pay/saveAddress", hashMapOf("name" to "张三", "mobile" to "13800000000",
            "address" to "1号", "provinceCode" to "110000", "cityCode" to "110100", "countyCode" to "110101",
            "yesnoDefault" to "1"), BaseDto::class.java, success = { saved = true })
        waitUntil("the address") { saved }
        println("   (user ${user.userId})")
        follow()
    }

    private fun follow() {
        var intent: Intent? = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        while (intent != null) {
            // setup() takes the activity through create, start and resume, so whatever it starts
            // on its own is recorded before the polling below.
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            // Cleared so that the outer loop ends unless this activity starts another one.
            intent = null
            // Each screen gets 4 seconds to move on; for example, a splash that opens the next
            // page after a delay is caught here.
            val end = System.currentTimeMillis() + 4_000
            while (intent == null && System.currentTimeMillis() < end) {
                // Advancing the main looper by 100 ms lets posted and delayed tasks run; the 20 ms
                // sleep gives real threads time to finish.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                // nextStartedActivity takes the oldest recorded start off the queue, or gives null
                // when there is none.
                intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                Thread.sleep(20)
            }
            println("-- ${activity.javaClass.simpleName}: " + texts(activity.window.decorView).joinToString(" | "))
            // Only a dialog that is still showing is printed, so one dismissed earlier does not
            // reappear.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("   dialog: " + texts(it.window!!.decorView).joinToString(" | ")) }
        }
        println("-- waiting for the user")
    }

    /**
     * Walks depth-first in child order. A view that is not shown, or whose ancestor is hidden,
     * adds nothing. Any TextView subclass (such as Button or EditText) adds its own text if the
     * text is not blank. The TextView case is checked before the ViewGroup case.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
