/*
 * Shows the phone number, partly masked, and the invite code that createIntent passed in, and logs
 * the page view and back-button events.
 */
package com.zensara.ytbl.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.util.StatUtil
import kotlinx.android.synthetic.main.cloud_activity_personal_info.*

class PersonalInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_personal_info)
        StatusBarUtil.setDarkMode(this)
        StatUtil.INSTANCE.onEvent("information_page")
        titleBar.leftView.setOnClickListener {
            StatUtil.INSTANCE.onEvent("information_return_button")
            finish()
        }

        val phone = intent.getStringExtra("phone")
        // For an 11-character value such as "abcdefghijk", characters 0–2 and 7–10 are kept,
        // giving "abc****hijk", so the middle four never appear.
        val phonePrefix = phone.substring(0, 3)
        val phoneSuffix = phone.substring(7, 11)
        tv_phone_num.text = phonePrefix + "****" + phoneSuffix

        // The invite text is split at the literal marker, and the piece after its first occurrence
        // is shown, so "X邀请码42" becomes "42".
        tv_invite_num.text = intent.getStringExtra("inviteCode").split("邀请码")[1]

    }

    companion object {
        /**
         * The extra keys set here must match the ones onCreate reads.
         */
        fun createIntent(activity: Activity, phone: String, inviteCode: String
        ): Intent {
            val intent = Intent(activity, PersonalInfoActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("inviteCode", inviteCode)
            return intent
        }
    }
}
