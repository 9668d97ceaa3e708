/*
 * Stores the current user's session fields as properties that read and write shared preferences
 * through spGet and spSet on the application context, so each access goes to preferences. A single
 * lazily created object is reached through INSTANCE. Login state comes from a non-empty stored
 * uid, and VIP state comes from a non-zero vipLevel. cleanUserInfo resets every field to its empty
 * default.
 */
package com.zensara.ytbl.manager

import android.text.TextUtils
import com.zensara.ytbl.MyApplication
import com.zensara.ytbl.util.spGet
import com.zensara.ytbl.util.spSet
import kotlin.LazyThreadSafetyMode

class UserInfoManager {

    companion object {
        /**
         * SYNCHRONIZED lazy initialization means that concurrent first accesses still produce a
         * single INSTANCE.
         */
        val INSTANCE: UserInfoManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { UserInfoManager() }
    }

    var userId: String
        get() = spGet(MyApplication.appContext, "uid", "")
        set(value) {
            spSet(MyApplication.appContext, "uid", value)
        }

    var userToken: String
        get() = spGet(MyApplication.appContext, "token", "")
        set(value) {
            spSet(MyApplication.appContext, "token", value)
        }

    var secret: String
        get() = spGet(MyApplication.appContext, "secret", "")
        set(value) {
            spSet(MyApplication.appContext, "secret", value)
        }

    var vipLevel: Int
        get() = spGet(MyApplication.appContext, "vipLevel", 0)
        set(value) {
            spSet(MyApplication.appContext, "vipLevel", value)
        }

    /**
     * 用户是否已登陆
     */
    val isLogin: Boolean
        get() = !TextUtils.isEmpty(userId)

    val isNotLogin: Boolean
        get() = !isLogin

    /**
     * JvmName gives this function its own JVM name, so it does not clash with the generated getter
     * of the isNotLogin property.
     */
    @JvmName("checkNotLogin") fun isNotLogin(): Boolean = isNotLogin

    var userMobile: String
        get() = spGet(MyApplication.appContext,
            "mobile", "")
        set(value) {
            spSet(MyApplication.appContext, "mobile", value)
        }

    /**
     * 判断是否VIP用户
     *
     * @return true:VIP用户
     */
    val isVipUser: Boolean
        get() = vipLevel != 0

    @JvmName("checkVipUser") fun isVipUser(): Boolean = isVipUser

    /**
     * 清除用户登录信息
     */
    fun cleanUserInfo() {
        userId = ""
        userToken = ""
        secret = ""
        userMobile = ""
        vipLevel = 0
        spSet(MyApplication.appContext, "userInfo", "")
    }


}
