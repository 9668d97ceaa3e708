// Stand-in for com.kongzue.dialog.interfaces.OnDialogButtonClickListener (DialogV3, library not served).
package com.kongzue.dialog.interfaces

import android.view.View
import com.kongzue.dialog.util.BaseDialog

interface OnDialogButtonClickListener {

    /** Called on a button tap; returning true keeps the dialog open, false closes it. */
    fun onClick(baseDialog: BaseDialog, v: View): Boolean
}
