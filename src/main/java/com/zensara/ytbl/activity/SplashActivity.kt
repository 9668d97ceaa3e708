/*
 * Runs the app's start-up screen: it counts launches, waits 1.5 seconds, then makes sure a device
 * number is saved before anything else, fetching it from the server only once. Control then passes
 * in a fixed order through the version check, an optional update dialog, and a routing step. That
 * routing step opens the guide, login, main tabs or address selection screen. The update dialog
 * and the download callbacks share two fields, `isDownloadFinish` and `apkFile`, which switch the
 * update button from downloading to installing.
 */
package com.zensara.ytbl.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.util.DialogSettings
import com.kongzue.dialog.v3.CustomDialog
import com.kongzue.dialog.v3.MessageDialog
import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.CheckUpdateBean
import com.zensara.ytbl.bean.GetDeviceBean
import com.zensara.ytbl.bean.QueryOrderAddressBean
import com.zensara.ytbl.download.DownListener
import com.zensara.ytbl.download.DownloadHelper
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.manager.UserInfoManager
import com.zensara.ytbl.util.getUrlFileName
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.showErrorDialog
import com.zensara.ytbl.util.spGet
import com.zensara.ytbl.util.spSet
import com.zensara.ytbl.util.startInstall
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.visible
import com.zensara.ytbl.view.NumberProgressBar
import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class SplashActivity : BaseActivity() {
    /**
     * Set to true only by the download's completion callback; after that the update button
     * installs `apkFile` instead of starting another download.
     */
    var isDownloadFinish = false
    /**
     * Holds the file from the last finished download; stays null until `onComplete` runs.
     */
    private var apkFile: File? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_splash)
        StatusBarUtil.setTransparentForWindow(this)
        // The count is raised on every `onCreate`, so the first launch reads 0 and stores 1, and
        // `checkIsLoginToActivity` later sees exactly 1 only on that launch.
        val startUpCount:Int = spGet(this,"startUpCount",0)
        spSet(this,"startUpCount",startUpCount+1)
        // `init` runs on the main thread 1.5 seconds later, so the splash layout stays visible at
        // least that long.
        Handler().postDelayed({ init() }, 1500)

    }

    private fun init() {
        val deviceNo:String = spGet(this,"deviceNo","")
        // An empty saved value means no device number has been fetched yet; otherwise the network
        // call is skipped and the update check starts at once.
        if(TextUtils.isEmpty(deviceNo)){
            httpPost("/business-user/v1/wool/user/ignoreSign/getDeviceNo", HashMap<String, Any>(), GetDeviceBean::class.java, null,
                fun (data:GetDeviceBean?) {
                    spSet(this,"deviceNo", data?.data)
                    checkVersionUpdate()
                }, fun (throwable: Throwable){
                    // A timeout or an unknown host is treated as a connection loss and offers a
                    // retry. Retrying calls `init` again, so the saved device number is checked
                    // afresh before the request repeats.
                    if (throwable is SocketTimeoutException || throwable is UnknownHostException) {
                        MessageDialog.build(this)
                            .setStyle(DialogSettings.STYLE.STYLE_IOS)
                            .setTheme(DialogSettings.THEME.LIGHT)
                            .setTitle("")
                            .setMessage("哎呀，找不到网路了")
                            .setCancelable(false)
                            .setOkButton("再试一次", object : OnDialogButtonClickListener {
                                override fun onClick(baseDialog: BaseDialog, v: View): Boolean {
                                    init()
                                    return false
                                }
                            })
                            .setCancelButton("退出", object : OnDialogButtonClickListener {
                                override fun onClick(baseDialog: BaseDialog, v: View): Boolean {
                                    finish()
                                    return false
                                }
                            })
                            .show()
                    } else {
                        // Any other failure uses the exception message as the title and offers
                        // only an exit.
                        MessageDialog.build(this)
                            .setStyle(DialogSettings.STYLE.STYLE_IOS)
                            .setTheme(DialogSettings.THEME.LIGHT)
                            .setTitle(throwable.message)
                            .setMessage("点击退出按钮退出应用")
                            .setCancelable(false)
                            .setOkButton("退出", object : OnDialogButtonClickListener {
                                override fun onClick(baseDialog: BaseDialog, v: View): Boolean {
                                    finish()
                                    // After `finish`, the process itself is ended, so no other
                                    // activity of the app stays alive.
                                    System.exit(0)
                                    return false
                                }
                            })
                            .show()
                    }
                })
        }else{
            checkVersionUpdate()
        }
    }

    fun checkVersionUpdate(){
        httpPost("/business-user/v1/tribe/user/ignoreSign/checkVersionUpdate", HashMap<String, Any>(), CheckUpdateBean::class.java, null,
            fun (data:CheckUpdateBean?) {
                // A response without a payload is handled like status 0, so the start continues
                // without an update prompt.
                if (data?.data==null) {
                    checkIsLoginToActivity()
                } else {
                    when (data?.data?.status) {
                        0 -> {
                            checkIsLoginToActivity()
                        }
                        // Both statuses open the update dialog; in the dialog, 1 shows a cancel
                        // button and 2 hides it.
                        1, 2 -> {
                            showUpdateDialog(data.data)
                        }
                    }
                }
            }, fun (throwable: Throwable){
                // The update check is skipped when it fails, so the start goes on.
                toast(this, throwable.message)
                checkIsLoginToActivity()
            })
    }
    fun checkIsLoginToActivity(){
        val startUpCount:Int = spGet(this,"startUpCount",0)
        // A count of 1 means this is the first launch, because `onCreate` has already stored the
        // incremented value; e.g. a second launch reads 2 and goes on to the login check.
        if (startUpCount == 1) {
            startActivity(Intent(this@SplashActivity, GuideActivity::class.java))
            finish()
        } else {
            if (UserInfoManager.INSTANCE.isNotLogin()) {
                startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                finish()
            } else {
                // A logged-in user goes to the address query, which picks the next screen.
                queryOrderAddress()
            }
        }
    }

    private fun showUpdateDialog(data: CheckUpdateBean.DataBean) {
        CustomDialog.show(this, R.layout.cloud_dialog_update) { dialog, v ->
            dialog.setCancelable(false)
            val tvDesc = v.findViewById<TextView>(R.id.tv_desc)
            val llAction = v.findViewById<LinearLayout>(R.id.ll_action)
            val tvCancel = v.findViewById<TextView>(R.id.tv_cancel)
            val tvDoEnsure = v.findViewById<TextView>(R.id.tv_update)
            val npb = v.findViewById<NumberProgressBar>(R.id.number_progress_bar)
            tvDesc.text = data.versionDesc
            when (data.status) {
                1 -> {
                    llAction.visible()
                    tvCancel?.visible()
                    tvDoEnsure.visible()
                    npb.gone()
                }
                2 -> {
                    llAction.visible()
                    // With status 2 the cancel button is hidden, so the update button is the only
                    // way forward.
                    tvCancel.gone()
                    tvDoEnsure.visible()
                    npb.gone()
                }
                else -> {
                }
            }
            // Cancelling closes the dialog and continues the normal route as if there were no
            // update.
            v.findViewById<View>(R.id.tv_cancel).setOnClickListener {
                dialog.doDismiss()
                checkIsLoginToActivity()
            }
            v.findViewById<View>(R.id.tv_update).setOnClickListener {
                // Once a download has finished, a tap installs the saved file again, for example
                // after the user left the system installer.
                if (isDownloadFinish) {
                    if (apkFile == null) {
                        return@setOnClickListener
                    }
                    startInstall(this, apkFile!!)
                } else {
                    // Storage permission is asked before each download. If it is refused, the tap
                    // does nothing and the dialog stays open.
                    getPermission(mutableListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),fun (granted: Boolean, showReason: Boolean){
                        if (granted){
                            val fileName: String? = getUrlFileName(data.urlApkAndroid)
                            // The download starts only when a file name can be taken from the APK
                            // URL.
                            if (fileName != null) {
                                DownloadHelper().start(fileName, data.urlApkAndroid, object : DownListener {
                                    override fun onStart() {
                                        super.onStart()
                                        // The buttons are hidden while downloading, which stops a
                                        // second tap from starting a parallel download.
                                        llAction.gone()
                                        npb.visible()
                                    }

                                    override fun onProgressUpdate(
                                        fileSizeDownloaded: Long,
                                        fileSize: Long,
                                        progress: Long
                                    ) {
                                        // The `Long` progress value is narrowed to `Int`, which is
                                        // the type the progress bar takes.
                                        npb.progress = progress.toInt()
                                    }

                                    override fun onComplete(bean: DownloadHelper.DownloadBean?) {
                                        super.onComplete(bean)
                                        // The flag is set before the button text changes, so any
                                        // later tap takes the install path.
                                        isDownloadFinish = true
                                        npb.gone()
                                        llAction.visible()
                                        if (isDownloadFinish) {
                                            tvDoEnsure.text = "安装"
                                            apkFile = bean?.file
                                        }
                                        // The installer opens right after the download completes;
                                        // the button now reads as install and reuses `apkFile` for
                                        // later taps.
                                        startInstall(this@SplashActivity, bean?.file)
                                    }
                                })
                            }
                        }
                    })

                }
            }
        }
    }
    private fun queryOrderAddress() {
        httpPost("/business-user/v1/tribe/user/queryOrderAddress", null, QueryOrderAddressBean::class.java,null,fun(data:QueryOrderAddressBean?){
            // An address flag of 1 opens the tab screen at index 0; a missing payload or any other
            // value opens address selection with argument 2.
            if (data?.data!=null && data.data.yesnoAddress==1) {
                TabActivity.start(this, 0)
            } else {
                AddressSelectionActivity.start(this, 2)
            }
            finish()
        }, fun (throwable: Throwable){
            // On failure the splash activity is not finished, so it stays open behind the error
            // dialog.
            showErrorDialog(this, throwable.message.toString(), 2000)
        })
    }
}
