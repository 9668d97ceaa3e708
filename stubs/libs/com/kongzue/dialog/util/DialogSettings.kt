// Stand-in for com.kongzue.dialog.util.DialogSettings (DialogV3, library not served): the style and theme
// values the app hands to MessageDialog.
package com.kongzue.dialog.util

object DialogSettings {

    enum class STYLE {
        STYLE_IOS
    }

    enum class THEME {
        LIGHT
    }
}
