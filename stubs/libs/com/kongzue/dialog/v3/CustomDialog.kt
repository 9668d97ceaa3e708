// Stand-in for com.kongzue.dialog.v3.CustomDialog (DialogV3, library not served): shows a layout in a plain
// android.app.Dialog and hands the dialog and the inflated view to OnBindView before it appears.
package com.kongzue.dialog.v3

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.kongzue.dialog.interfaces.OnDismissListener
import com.kongzue.dialog.util.BaseDialog

class CustomDialog private constructor(activity: AppCompatActivity) : BaseDialog(activity) {

    fun interface OnBindView {
        fun onBind(dialog: CustomDialog, v: View)
    }

    private var onDismissListener: OnDismissListener? = null

    // The app uses both `isCancelable = x` and `setCancelable(x)`; the setter's JVM name keeps them apart.
    var isCancelable: Boolean = true
        @JvmName("changeCancelable")
        set(value) {
            field = value
            dialog?.setCancelable(value)
        }

    fun setCancelable(cancelable: Boolean): CustomDialog {
        isCancelable = cancelable
        return this
    }

    fun setOnDismissListener(listener: OnDismissListener): CustomDialog {
        onDismissListener = listener
        return this
    }

    private fun open(layoutId: Int, onBindView: OnBindView): CustomDialog {
        val view = LayoutInflater.from(activity).inflate(layoutId, null)
        val customDialog = Dialog(activity)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(view)
        // The layout draws its own box.
        customDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        customDialog.setCancelable(isCancelable)
        customDialog.setOnDismissListener { onDismissListener?.onDismiss() }
        dialog = customDialog
        onBindView.onBind(this, view)
        customDialog.show()
        return this
    }

    companion object {
        fun show(activity: AppCompatActivity, layoutId: Int, onBindView: OnBindView): CustomDialog {
            return CustomDialog(activity).open(layoutId, onBindView)
        }
    }
}
