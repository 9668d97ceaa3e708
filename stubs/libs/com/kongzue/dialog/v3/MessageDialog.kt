// Stand-in for com.kongzue.dialog.v3.MessageDialog (DialogV3, library not served): a title/message dialog with
// an OK and an optional cancel button, shown as an android.app.AlertDialog.
package com.kongzue.dialog.v3

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.util.DialogSettings

class MessageDialog private constructor(activity: AppCompatActivity) : BaseDialog(activity) {

    private var title: String? = null
    private var message: String? = null
    private var cancelable = true
    private var okText: String? = null
    private lateinit var okListener: OnDialogButtonClickListener
    private var cancelText: String? = null
    private var cancelListener: OnDialogButtonClickListener? = null

    // STYLE_IOS, the only style, is a centred box with the title, the message and the buttons side by side:
    // the AlertDialog layout that show() uses.
    fun setStyle(style: DialogSettings.STYLE): MessageDialog {
        return this
    }

    // LIGHT is the only theme.
    fun setTheme(theme: DialogSettings.THEME): MessageDialog {
        return this
    }

    fun setTitle(title: String?): MessageDialog {
        this.title = title
        return this
    }

    fun setMessage(message: String?): MessageDialog {
        this.message = message
        return this
    }

    fun setCancelable(cancelable: Boolean): MessageDialog {
        this.cancelable = cancelable
        return this
    }

    fun setOkButton(text: String, listener: OnDialogButtonClickListener): MessageDialog {
        okText = text
        okListener = listener
        return this
    }

    fun setCancelButton(text: String, listener: OnDialogButtonClickListener? = null): MessageDialog {
        cancelText = text
        cancelListener = listener
        return this
    }

    fun show(): MessageDialog {
        val builder = AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
        okText?.let { builder.setPositiveButton(it, null) }
        cancelText?.let { builder.setNegativeButton(it, null) }
        val alertDialog = builder.create()
        dialog = alertDialog
        alertDialog.show()
        // The buttons are bound after show so that a listener returning true can keep the dialog open.
        okText?.let { bindButton(alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), okListener) }
        cancelText?.let { bindButton(alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE), cancelListener) }
        return this
    }

    // Without a listener the button just closes the dialog.
    private fun bindButton(button: Button, listener: OnDialogButtonClickListener?) {
        button.setOnClickListener { v ->
            if (listener == null || !listener.onClick(this, v)) {
                doDismiss()
            }
        }
    }

    companion object {
        fun build(activity: AppCompatActivity): MessageDialog {
            return MessageDialog(activity)
        }
    }
}
