// Stand-in for com.hjq.bar.OnTitleBarListener (library not served): clicks on the three parts of a TitleBar.
package com.hjq.bar

import android.view.View

interface OnTitleBarListener {
    fun onLeftClick(v: View?)
    fun onTitleClick(v: View?)
    fun onRightClick(v: View?)
}
