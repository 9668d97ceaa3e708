/*
 * Base activity that sets each subclass screen to no title bar and portrait orientation, registers
 * it with the application object, reports pause and resume to the analytics agent, and unregisters
 * it from the RxBus when destroyed. It also runs a permission flow. getPermission collects the
 * permissions not yet granted, keeps the callback and asks for them under one request code.
 * onRequestPermissionsResult then calls that callback with whether everything was granted and
 * whether any denial can no longer show a prompt. Only one callback is held, so a second request
 * made before the result arrives replaces the first one.
 */
package com.zensara.ytbl.base

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.blankj.rxbus.RxBus
import com.umeng.analytics.MobclickAgent
import com.zensara.ytbl.MyApplication
import com.zensara.ytbl.listener.IPermisstion
import com.zensara.ytbl.util.ScreenAdaptation

open class BaseActivity: AppCompatActivity(),IPermisstion {
    private var lastClickTime: Long = 0
    private var needPermissionCall: ((Boolean, Boolean) -> Unit)? = null
    private var RESTRICT_TIME: Long = 1500
    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult, so that results
     * from other requests are ignored.
     */
    private val needPermissionCode = 1024


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before any content view is set, so subclasses should
        // call setContentView only after super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        MyApplication.getApplicationInstance().addActivity(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        // The custom density is reapplied before each resume, so a screen that comes back from the
        // background uses the adapted metrics again.
        ScreenAdaptation.setCustomDensity(this, application)
        super.onResume()

        MobclickAgent.onResume(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this);
    }

    override fun getPermission(permission: MutableList<String>, needPermissionCall: (Boolean, Boolean) -> Unit) {

        val needPermission = arrayListOf<String>()
        var needRequestPermission = false
        val shouldShowReasonDialog = false
        permission.forEach {
            if (ActivityCompat.checkSelfPermission(this, it) !== PackageManager.PERMISSION_GRANTED) {
                needPermission.add(it)
                needRequestPermission = true
            }
        }
        if (needRequestPermission) {
            this.needPermissionCall = needPermissionCall
            if (needPermission.isNotEmpty()) {
                ActivityCompat.requestPermissions(this, needPermission.toTypedArray(), needPermissionCode)
            } else {
                needPermissionCall.invoke(true, shouldShowReasonDialog)
            }
        } else {
            // When everything is already granted, the callback runs at once with (true, false) and
            // is not stored.
            needPermissionCall.invoke(true, shouldShowReasonDialog)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == needPermissionCode) {
            var hasPermissionDismiss = false //有未授权的权限
            // 有权限被拒绝且无法再次弹出申请时为 true
            var showReasonIntent = false
            for (index in grantResults.indices) {
                if (grantResults[index] !== PackageManager.PERMISSION_GRANTED) {
                    hasPermissionDismiss = true
                    // 勾选了不再询问返回false
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])) {
                        // 用户选择了"不再提示"选项
                        showReasonIntent = true
                    }
                }
            }
            // For example, results [GRANTED, DENIED] where the denied one has no rationale give
            // invoke(false, true). If everything is granted, the call is invoke(true, false).
            needPermissionCall?.invoke(!hasPermissionDismiss, showReasonIntent)
        }
    }
}
