// Stand-in for com.kongzue.dialog.interfaces.OnDismissListener (DialogV3, library not served): told when a
// CustomDialog closes.
package com.kongzue.dialog.interfaces

fun interface OnDismissListener {
    fun onDismiss()
}
