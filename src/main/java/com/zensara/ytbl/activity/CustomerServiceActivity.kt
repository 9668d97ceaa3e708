/*
 * Shows a customer-service page. Its back arrow closes the page, and its phone row opens the
 * dialer prefilled with the number from the cloud_contact_tel string resource.
 */
package com.zensara.ytbl.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import kotlinx.android.synthetic.main.cloud_activity_customer_service.*

class CustomerServiceActivity : BaseActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.cloud_activity_customer_service)
		StatusBarUtil.setDarkMode(this)

		titleBar.leftView.setOnClickListener {
			finish()
		}
		cl_tel.setOnClickListener {
			callUp()
		}
	}

	private fun callUp() {
		// ACTION_DIAL only opens the dialer with the number filled in. The user still places the
		// call.
		startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + resources.getString(R.string.cloud_contact_tel))))
	}
}
