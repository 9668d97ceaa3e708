/*
 * Drives phone-number login. Before the server sends an SMS code, a captcha dialog has to pass.
 * The phone and code are then posted to the login endpoint. Each edit of either field and each
 * toggle of the agreement box recomputes whether the login button is enabled. After a successful
 * login, the returned credentials go into UserInfoManager. Two seconds later an address query
 * decides whether the next screen is the tab screen or address selection. The calls always run in
 * this order: captcha, smsCode, login, queryOrderAddress.
 */
package com.zensara.ytbl.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import com.leaf.library.StatusBarUtil
import com.tencent.captchasdk.TCaptchaDialog
import com.tencent.captchasdk.TCaptchaVerifyListener
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.bean.LoginBean
import com.zensara.ytbl.bean.QueryOrderAddressBean
import com.zensara.ytbl.http.WebUrl
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.listener.KeyboardVisibilityEventListener
import com.zensara.ytbl.manager.ActivityManager
import com.zensara.ytbl.manager.UserInfoManager
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.networkConnected
import com.zensara.ytbl.util.setHintWithSize
import com.zensara.ytbl.util.setVisibilityEventListener
import com.zensara.ytbl.util.showErrorDialog
import com.zensara.ytbl.util.showProgressDialog
import com.zensara.ytbl.util.showSuccessDialog
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.visible
import com.zensara.ytbl.util.StatUtil
import com.zensara.ytbl.view.TimingButton
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_login)
        StatusBarUtil.setDarkMode(this)
        StatUtil.INSTANCE.onEvent("login_page")

        ActivityManager.getInstance().finishOthersActivity(LoginActivity::class.java)

        setEditText()
        setKeyboardListener()

        // The phone format and network are checked before the captcha opens. The countdown on this
        // button starts only after the server accepts the SMS request in getAuthCode, so a failed
        // captcha or request leaves the button ready to tap again.
        findViewById<TimingButton>(R.id.btn_auth)?.setOnClickListener {
            StatUtil.INSTANCE.onEvent("login_sms_button")
            if (!checkPhone()) {
                toast("手机号格式不正确")
                return@setOnClickListener
            }
            if (!networkConnected()) {
                toast("没有网络")
                return@setOnClickListener
            }
            showTCaptchaDialog()
        }
        findViewById<TextView>(R.id.tv_login)?.setOnClickListener {
            StatUtil.INSTANCE.onEvent("login_login_button")
            val phone = findViewById<AppCompatEditText>(R.id.et_phone)?.text.toString().trim()
            val code = findViewById<AppCompatEditText>(R.id.et_sms)?.text.toString().trim()
            // No field checks are made here. The click depends on enableLogin having disabled the
            // button. A null invite code keeps the InviteCode parameter out of the request.
            doCloudLogin(phone, code, null)
        }
        findViewById<AppCompatEditText>(R.id.et_phone)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit, so the button state always follows the current text.
            override fun afterTextChanged(s: Editable?) {
                enableLogin()
            }
        })
        findViewById<AppCompatEditText>(R.id.et_sms)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                enableLogin()
            }

        })
        // The agreement box is the third input to enableLogin. Unchecking it disables login even
        // when both fields are valid.
        findViewById<AppCompatCheckBox>(R.id.cb_agreement).setOnCheckedChangeListener { buttonView, isChecked ->
            enableLogin()
        }

        findViewById<TextView>(R.id.tv_user_agreement)?.setOnClickListener {
            CloudWebActivity.start(this, "用户协议", WebUrl.INSTANCE.webUserAgreement)
        }

        findViewById<TextView>(R.id.tv_privacy_agreement)?.setOnClickListener {
            CloudWebActivity.start(this, "隐私协议", WebUrl.INSTANCE.webPrivacyAgreement)
        }
    }

    private fun setEditText() {
        findViewById<AppCompatEditText>(R.id.et_phone)?.setHintWithSize(
            "请输入您的手机号", 15
        )
        findViewById<AppCompatEditText>(R.id.et_sms)?.setHintWithSize(
            "请输入验证码", 15
        )
    }

    /**
     * Sends the InviteCode parameter only when inviteCode is non-null. On failure, the error
     * dialog shows the exception message and the user stays on this screen.
     */
    private fun doCloudLogin(phone: String, authCode: String, inviteCode: String?) {
        val params = HashMap<String, String>()
        params["mobile"] = phone
        params["code"] = authCode
        if (inviteCode != null) {
            params["InviteCode"] = inviteCode
        }
        showProgressDialog("正在登录...")
        httpPost(
            "/business-user/v1/tribe/user/login",
            params,
            LoginBean::class.java,
            null,
            {
                showSuccessDialog("注册成功", 2000)
                val data = it?.data!!
                UserInfoManager.INSTANCE.userId = data.userId
                UserInfoManager.INSTANCE.secret = data.secret
                UserInfoManager.INSTANCE.userToken = data.token
                UserInfoManager.INSTANCE.vipLevel = data.vipLevel
                // The 2000 ms delay matches the success dialog's duration. The address query, and
                // the screen change it triggers, therefore come after the dialog has been shown.
                Handler().postDelayed({
                    queryOrderAddress()
                }, 2000)
            },
            {
                showErrorDialog(it.message.toString(), 2000)
            }
        )
    }

    // 显示验证码dialog
    private fun showTCaptchaDialog() {
        val tCaptchaDialog = TCaptchaDialog(
            this, "YOUR_CAPTCHA_APP_ID", object : TCaptchaVerifyListener {
                override fun onVerifyCallback(result: JSONObject) {
                    // If the result has no "ret", ret becomes 0 and the success branch runs. It
                    // then fails to read "ticket", the JSONException is caught, and no SMS is
                    // requested.
                    val ret = try {
                        result.getInt("ret")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        0
                    }
                    // Only 0 and -1001 are handled. Any other code closes out with no message and
                    // no request.
                    when (ret) {
                        0 -> {
                            try {
                                val ticket = result.getString("ticket")
                                val appid = result.getString("appid")
                                val randstr = result.getString("randstr")
                                // The ticket, randstr and appid from the captcha result go to the
                                // server, which uses them in the SMS request.
                                getAuthCode(ticket, randstr, appid)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                        -1001 -> {
                            try {
                                toast(result.getString("info"))
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }, ""
        )
        tCaptchaDialog.show()
    }

    // 向服务器获取验证码
    private fun getAuthCode(ticket: String, ranStr: String, appid: String) {
        // The phone is read again at this point, so any edit made while the captcha was open is
        // the number that gets the SMS.
        val phone = findViewById<AppCompatEditText>(R.id.et_phone)?.text.toString().trim()
        val params = HashMap<String, String>()
        params["captchaAppId"] = appid
        params["mobile"] = phone
        params["randstr"] = ranStr
        params["ticket"] = ticket
        httpPost(
            "/business-user/v1/tribe/user/smsCode",
            params,
            BaseDto::class.java,
            null,
            {
                // Starts the countdown only once the server has confirmed sending.
                findViewById<TimingButton>(R.id.btn_auth)?.start()
                toast("短信发送成功")
            },
            {
                toast(it.message)
            }
        )
    }

    private fun setKeyboardListener() {
        setVisibilityEventListener(
            this,
            object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean, keyboardHeight: Int): Boolean {
                    // Hides the placeholder view while the keyboard is open and shows it again
                    // when the keyboard closes.
                    if (isOpen) {
                        findViewById<View>(R.id.view_placeholder)?.gone()
                    } else {
                        findViewById<View>(R.id.view_placeholder)?.visible()
                    }
                    return false
                }
            }
        )
    }

    private fun checkPhone(): Boolean {
        val phone = findViewById<AppCompatEditText>(R.id.et_phone)?.text.toString().trim()
        // "13800000000" passes: 11 characters, starting with "1". "+8613800000000" fails on
        // length. Only the first character is checked, so non-digits later in the string still
        // pass. If the view is missing, the text becomes the string "null", length 4, and fails.
        return !TextUtils.isEmpty(phone) && phone.length == 11 && phone.startsWith("1")
    }

    private fun checkAuthCode(): Boolean {
        val code = findViewById<AppCompatEditText>(R.id.et_sms)?.text.toString().trim()
        // Only the length is checked, so any six characters, digits or not, count as a code.
        return code.length == 6
    }

    private fun enableLogin(): Boolean {
        // All three conditions must hold. The agreement box is read with a non-null assertion,
        // unlike the two text fields.
        val enable =
            checkPhone() && checkAuthCode() && findViewById<AppCompatCheckBox>(R.id.cb_agreement)!!.isChecked
        findViewById<TextView>(R.id.tv_login)?.isEnabled = enable
        return enable
    }

    internal fun queryOrderAddress() {
        httpPost(
            "/business-user/v1/tribe/user/queryOrderAddress",
            null,
            QueryOrderAddressBean::class.java,
            null,
            {
                // A yesnoAddress of 1 opens the tab screen. Any other value, including a missing
                // response or data, opens address selection with argument 2.
                if (it?.data?.yesnoAddress == 1) {
                    startActivity(Intent(this, TabActivity::class.java))
                } else {
                    AddressSelectionActivity.start(this, 2)
                }
                // Login finishes in either branch, so it does not stay on the back stack after a
                // successful query.
                finish()
            },
            {
                // On failure, the user stays on this screen after the error dialog, already
                // holding the stored credentials.
                showErrorDialog(it.message.toString(), 2000)
            }
        )
    }
}
