/*
 * Runs the settings screen, whose rows open other screens, open the phone dialer, or ask to
 * confirm logout or account cancellation. On creation it also posts a version check, and a status
 * of 1 or 2 opens an update dialog. That dialog asks for storage permission, downloads the APK
 * with progress shown, then starts the install. The isDownloadFinish and apkFile fields outlive
 * each tap on the dialog's update button, so a tap after a finished download installs the saved
 * file instead of downloading again.
 */
package com.zensara.ytbl.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.hjq.bar.TitleBar
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.util.DialogSettings
import com.kongzue.dialog.v3.CustomDialog
import com.kongzue.dialog.v3.MessageDialog
import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.CancellationBean
import com.zensara.ytbl.bean.CheckUpdateBean
import com.zensara.ytbl.download.DownListener
import com.zensara.ytbl.download.DownloadHelper
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.manager.UserInfoManager
import com.zensara.ytbl.util.dp2px
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.setBgRadius
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.visible
import com.zensara.ytbl.util.StatUtil
import com.zensara.ytbl.util.getUrlFileName
import com.zensara.ytbl.util.startInstall
import com.zensara.ytbl.view.NumberProgressBar

import java.io.File

class SettingActivity : BaseActivity(){

    var checkUpdateBean: CheckUpdateBean? = null
    //记录下载状态
    var isDownloadFinish = false
    //apk文件
    var apkFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_setting)
        StatusBarUtil.setDarkMode(this)
        // The logout button gets a 4 dp corner radius, converted to pixels for the current screen
        // density.
        findViewById<TextView>(R.id.tv_logout).setBgRadius(dp2px(4))
        StatusBarUtil.setDarkMode(this)

        StatUtil.INSTANCE.onEvent("setting_page")
        initListener()
        // Runs on every creation of this screen, so recreating the activity repeats the request
        // and can show the update dialog again.
        checkVersionUpdate()

    }

    private fun initListener() {
        //返回
        val bar = findViewById<TitleBar>(R.id.titleBar)
        // The title bar's left view acts as the back button, logging an event before finishing
        // this screen.
        bar.leftView.setOnClickListener {
            StatUtil.INSTANCE.onEvent("setting_return_button")
            finish()
        }

        // This row opens the account cancellation confirmation. Its message lacks "退出", so
        // confirming routes to requestCancellation rather than to a local logout.
        findViewById<RelativeLayout>(R.id.rl_contact_customer_service).setOnClickListener {
            StatUtil.INSTANCE.onEvent("setting_logoff_button")
            showLoginOutDialog("确定要注销账户吗?")
        }

        findViewById<TextView>(R.id.tv_tel).setOnClickListener {
            callUp()
        }

        findViewById<RelativeLayout>(R.id.rl_user_info).setOnClickListener {
            StatUtil.INSTANCE.onEvent("mine_information_button")

            Intent(this, UserInfoSetActivity::class.java).also {
                startActivity(it)
            }
        }

        findViewById<RelativeLayout>(R.id.rl_wallet_set).setOnClickListener {

            Intent(this, UserSecretActivity::class.java).also {
                startActivity(it)
            }

        }

        findViewById<RelativeLayout>(R.id.rl_about).setOnClickListener {
            Intent(this, AboutActivity::class.java).also {
                startActivity(it)
            }
        }

        // The logout message contains "退出", so confirming clears local user info without calling
        // the server.
        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            showLoginOutDialog("确定要退出登录吗?")
        }
    }

    /**
     * Posts the cancellation request, and only a successful response clears local user info and
     * opens LoginActivity. On error it toasts the error message, and nothing is cleared.
     */
    private fun requestCancellation(){

        httpPost(
            url = "/business-user/v1/tribe/user/cancellation",
            clazz = CancellationBean::class.java,
            success = { data ->
                toast("注销成功")
                UserInfoManager.INSTANCE.cleanUserInfo()

                //跳转到登录页面
                Intent(this, LoginActivity::class.java).also {
                    startActivity(it)
                }
            },
            error = {
                toast(it.message)
            }
        )

    }

    private fun checkVersionUpdate() {
        // Posts an empty parameter map. Only data with status 1 or 2 opens the dialog, and null
        // data or any other status does nothing.
        httpPost("/business-user/v1/tribe/user/ignoreSign/checkVersionUpdate", HashMap<String, Any>(), CheckUpdateBean::class.java, null, {
            it?.data?.let { data -> if (data.status == 1 || data.status == 2) showUpdateDialog(data) }
        })
    }

    private fun showUpdateDialog( data: CheckUpdateBean.DataBean) {
        CustomDialog.show(this, R.layout.cloud_dialog_update,object : CustomDialog.OnBindView {
            override fun onBind(dialog: CustomDialog, v: View) {
                // The dialog cannot be cancelled from outside, so it closes only through the
                // ignore button. That button is hidden for status 2, which leaves the user with
                // only the update action.
                dialog.setCancelable(false)
                val tvUpdateDesc = v.findViewById<TextView>(R.id.tv_update_desc)
                val llAction = v.findViewById<LinearLayout>(R.id.ll_action)
                val tvIgnore = v.findViewById<TextView>(R.id.tv_ignore)
                val tvUpdate = v.findViewById<TextView>(R.id.tv_update)
                val tvProgress = v.findViewById<NumberProgressBar>(R.id.tv_progress)

                tvUpdateDesc.text = data.versionDesc

                // Status 1 shows both ignore and update. Status 2 hides ignore. Both start with
                // the progress bar hidden until a download begins.
                when (data.status) {
                    1 -> {
                        llAction.visible()
                        tvIgnore?.visible()
                        tvUpdate.visible()
                        tvProgress.gone()
                    }
                    2 -> {
                        llAction.visible()
                        tvIgnore.gone()
                        tvUpdate.visible()
                        tvProgress.gone()
                    }
                }


                v.findViewById<View>(R.id.tv_ignore).setOnClickListener {
                    dialog.doDismiss()
                }


                v.findViewById<View>(R.id.tv_update).setOnClickListener {
                    // Once a download has completed, this tap installs the saved APK. If no file
                    // was saved, the tap does nothing.
                    if (isDownloadFinish) {

                        apkFile?: return@setOnClickListener
                        startInstall(this@SettingActivity,apkFile!!)

                    } else {
                        // The download starts only after WRITE_EXTERNAL_STORAGE is granted. A
                        // denial leaves the dialog as it is.
                        getPermission(mutableListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) { granted, showReason ->
                            if (granted) {
                                // No download starts if no file name can be taken from the APK
                                // URL.
                                getUrlFileName(data.urlApkAndroid)?.let { fileName ->
                                    DownloadHelper().apply {
                                        start(fileName, data.urlApkAndroid,object: DownListener {
                                            override fun onProgressUpdate(
                                                bytesRead: Long,
                                                contentLength: Long,
                                                progress: Long
                                            ) {
                                                // The progress value arrives as a Long and is
                                                // narrowed to Int for the bar.
                                                tvProgress.setProgress(progress.toInt())
                                            }

                                            // Marks the download finished, swaps the progress bar
                                            // back for the action row and relabels the update
                                            // button. It keeps the file for later taps, then
                                            // starts the install at once.
                                            override fun onComplete(bean: DownloadHelper.DownloadBean?) {
                                                super.onComplete(bean)
                                                //下载结束，更新按钮
                                                isDownloadFinish = true
                                                tvProgress.gone()
                                                llAction.visible()
                                                if(isDownloadFinish){
                                                    tvUpdate.text = "安装"
                                                    apkFile = bean?.file
                                                }

                                                startInstall(this@SettingActivity,bean?.file)

                                            }

                                            // Hides the action row while downloading, so the
                                            // button cannot be tapped again mid-download, and
                                            // shows the progress bar.
                                            override fun onStart() {
                                                super.onStart()
                                                //下载中，隐藏按钮，展示进度条
                                                llAction.gone()
                                                tvProgress.visible()
                                            }
                                        })
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * One dialog serves both logout and account cancellation. The message text passed in decides
     * what the OK button does.
     */
    private fun showLoginOutDialog(message: String){

        MessageDialog.build(this)
            .setStyle(DialogSettings.STYLE.STYLE_IOS)
            .setTheme(DialogSettings.THEME.LIGHT)
            .setTitle("温馨提示")
            .setMessage(message)
            .setCancelable(false) // 设置是否可取消对话框
            .setOkButton("确定", object : OnDialogButtonClickListener {
                override fun onClick(baseDialog: BaseDialog, v: View): Boolean {

                    // Chooses the action by substring. The logout prompt contains "退出" and the
                    // cancellation prompt does not, so changing either text changes the behaviour.
                    if(message.contains("退出")){
                        UserInfoManager.INSTANCE.cleanUserInfo()
                        Intent(this@SettingActivity, LoginActivity::class.java).also {
                            startActivity(it)
                        }

                    }else{
                        requestCancellation()
                    }

                    return false
                }
            })
            .setCancelButton("取消")
            .show()
    }

    private fun callUp() {
        // ACTION_DIAL only opens the dialer with the number filled in from a string resource. The
        // user must still place the call, so no call permission is needed.
        Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.cloud_contact_tel))).run {
            startActivity(this)
        }
    }



}
