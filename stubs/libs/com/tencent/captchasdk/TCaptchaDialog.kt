// Stand-in for com.tencent.captchasdk.TCaptchaDialog (captcha SDK, not served): no remote captcha service here,
// so the check is a confirm button. Confirm answers ret 0 with a fresh random ticket and randstr and the given
// appid; cancelling (button or back) answers ret -1001 with an info text. The extra JSON options are not read.
package com.tencent.captchasdk

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONObject
import java.util.UUID

class TCaptchaDialog(
    context: Context,
    private val appId: String,
    private val listener: TCaptchaVerifyListener,
    jsonString: String?
) : Dialog(context) {

    init {
        setTitle("安全验证")
        val message = TextView(context)
        message.text = "请点击确认完成验证"
        message.gravity = Gravity.CENTER
        val cancelButton = Button(context)
        cancelButton.text = "取消"
        cancelButton.setOnClickListener { cancel() }
        val confirmButton = Button(context)
        confirmButton.text = "确认"
        confirmButton.setOnClickListener {
            dismiss()
            val result = JSONObject()
            result.put("ret", 0)
            result.put("ticket", UUID.randomUUID().toString().replace("-", ""))
            result.put("randstr", UUID.randomUUID().toString().substring(0, 8))
            result.put("appid", appId)
            listener.onVerifyCallback(result)
        }
        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        buttons.gravity = Gravity.CENTER
        buttons.addView(cancelButton)
        buttons.addView(confirmButton)
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.addView(message)
        content.addView(buttons)
        setContentView(content)
        setOnCancelListener {
            val result = JSONObject()
            result.put("ret", -1001)
            result.put("info", "验证已取消")
            listener.onVerifyCallback(result)
        }
    }
}
