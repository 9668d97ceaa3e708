package com.zensara.ytbl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.blankj.rxbus.RxBus
import com.zensara.ytbl.activity.LoginActivity
import com.zensara.ytbl.http.initOkHttp
import com.zensara.ytbl.manager.UserInfoManager

class MyApplication : Application() {

    companion object {
        /**
         * The application context, set first thing in onCreate.
         */
        lateinit var appContext: Context

        private lateinit var instance: MyApplication

        fun getApplicationInstance(): MyApplication = instance
    }

    /**
     * The screens BaseActivity registered, less those gone by the last add; ActivityManager finishes from it.
     */
    val activityList = mutableListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        appContext = this
        instance = this

        initOkHttp()

        // A reply with code 10114 (expired session) posts 100: the user is cleared and has to log
        // in again.
        RxBus.getDefault().subscribe(this, object : RxBus.Callback<Int>() {
            override fun onEvent(t: Int?) {
                if (t == 100) {
                    UserInfoManager.INSTANCE.cleanUserInfo()
                    val intent = Intent(this@MyApplication, LoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
        })
    }

    fun addActivity(activity: Activity) {
        // Screens that are gone are dropped here, so the list only grows with live ones.
        activityList.removeAll { it.isFinishing || it.isDestroyed }
        activityList.add(activity)
    }
}
