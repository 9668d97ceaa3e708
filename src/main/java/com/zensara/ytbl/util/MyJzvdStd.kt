package com.zensara.ytbl.util

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd

/**
 * JzvdStd that tells a listener when playback starts and when it plays to the end.
 */
class MyJzvdStd(context: Context, attrs: AttributeSet?) : JzvdStd(context, attrs) {

    // Jzvd builds the fullscreen copy of a player through this constructor (gotoScreenFullscreen).
    constructor(context: Context) : this(context, null)

    interface OnStartOnStateAutoCompleteListener {
        fun onStartListener()

        fun OnStateAutoCompleteListener()
    }

    private var listener: OnStartOnStateAutoCompleteListener? = null

    fun setOnStartStateAutoCompleteListener(listener: OnStartOnStateAutoCompleteListener) {
        this.listener = listener
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        listener?.onStartListener()
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        listener?.OnStateAutoCompleteListener()
    }
}
