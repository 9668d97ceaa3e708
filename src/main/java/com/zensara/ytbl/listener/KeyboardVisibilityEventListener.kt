package com.zensara.ytbl.listener

interface KeyboardVisibilityEventListener {
    /**
     * Called when the soft keyboard opens or closes; returning true stops further notifications.
     */
    fun onVisibilityChanged(isOpen: Boolean, keyboardHeight: Int): Boolean
}
