// Stand-in for com.kongzue.dialog.v3.TipDialog (DialogV3, library not served): the app only names its TYPE,
// the kind of tip WaitDialog.show(activity, message, type) shows; each type carries the mark drawn above the text.
package com.kongzue.dialog.v3

class TipDialog private constructor() {

    enum class TYPE(val mark: String) {
        SUCCESS("✓"),
        ERROR("✕")
    }
}
