// Stand-in for com.kongzue.dialog.util.BaseDialog (DialogV3, library not served): the common base of the
// DialogV3 dialogs; holds the android.app.Dialog on screen and closes it.
package com.kongzue.dialog.util

import android.app.Activity
import android.app.Dialog

abstract class BaseDialog(protected val activity: Activity) {

    protected var dialog: Dialog? = null

    fun doDismiss() {
        // Once its activity is destroyed the dialog has lost its window, and dismissing it would throw.
        if (!activity.isDestroyed) {
            dialog?.dismiss()
        }
    }
}
