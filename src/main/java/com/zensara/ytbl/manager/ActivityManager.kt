/*
 * Finishes groups of open screens, using the list that MyApplication keeps. The single instance is
 * created lazily on the first getInstance call.
 */
package com.zensara.ytbl.manager

import com.zensara.ytbl.MyApplication
import kotlin.LazyThreadSafetyMode

class ActivityManager private constructor() {

    companion object {
        private val INSTANCE: ActivityManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ActivityManager() }

        fun getInstance(): ActivityManager = INSTANCE
    }

    /**
     * Finishes every screen registered with MyApplication.addActivity except those of class cls.
     */
    fun finishOthersActivity(cls: Class<*>) {
        // Classes are compared exactly, so screens of a subclass of cls are finished as well.
        MyApplication.getApplicationInstance().activityList.filter { it.javaClass != cls }.forEach { it.finish() }
    }
}
