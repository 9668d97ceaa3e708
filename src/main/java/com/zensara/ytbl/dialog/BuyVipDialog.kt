/*
 * Centered VIP purchase dialog that shows a fixed layout and runs the caller's callback when the
 * buy button is tapped.
 */
package com.zensara.ytbl.dialog

import android.view.Gravity
import android.widget.TextView
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseDialogFragment

class BuyVipDialog constructor(
    private val buyClickCallback: () -> Unit
) : BaseDialogFragment() {

    override fun getLayoutResOrView(): Any {
        return R.layout.cloud_dialog_buy_vip
    }

    override fun processUI() {
        // Replaces the bottom gravity the base class set just before processUI.
        dialog!!.window!!.setGravity(Gravity.CENTER)

        requireView().findViewById<TextView>(R.id.tv_buy_vip).setOnClickListener {
            this.buyClickCallback()
            // The callback runs before dismiss, so it still sees the dialog as showing.
            dismiss()
        }
    }
}
