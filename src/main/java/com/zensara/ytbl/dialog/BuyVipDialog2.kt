/*
 * Centered VIP purchase dialog whose title, content and action label come from the constructor.
 * Tapping the action runs the caller's callback and closes the dialog. The close icon only
 * dismisses it, without calling back. All values are held in constructor fields, so a fragment
 * recreated by the system would need these arguments again.
 */
package com.zensara.ytbl.dialog

import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseDialogFragment

class BuyVipDialog2 constructor(
    private val title:String,
    private val content:String,
    private val actionText: String,
    private val buyClickCallback: () -> Unit
) : BaseDialogFragment() {

    override fun getLayoutResOrView(): Any {
        return R.layout.cloud_dialog_buy_vip2
    }

    override fun processUI() {
        dialog!!.window!!.setGravity(Gravity.CENTER)

        requireView().findViewById<TextView>(R.id.tv_title).run {
            text=title
        }
        requireView().findViewById<TextView>(R.id.tv_content).run {
            text=content
        }

        requireView().findViewById<TextView>(R.id.tv_action).run {
            text=actionText
        }

        // The action view is looked up a second time here to attach the click handler after its
        // text is set.
        requireView().findViewById<TextView>(R.id.tv_action).setOnClickListener {
            this.buyClickCallback()
            dismiss()
        }
        // Closing this way skips buyClickCallback entirely.
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }
}
