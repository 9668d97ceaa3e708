// Stand-in for com.tencent.captchasdk.TCaptchaVerifyListener (captcha SDK, not served): receives the outcome of a
// TCaptchaDialog as JSON (ret 0 with ticket, randstr and appid; ret -1001 with info).
package com.tencent.captchasdk

import org.json.JSONObject

interface TCaptchaVerifyListener {
    fun onVerifyCallback(result: JSONObject)
}
