/*
 * Wraps a click listener so that clicks arriving within two seconds of the last accepted one are
 * dropped and a toast is shown instead. Each wrapper keeps its own last click time.
 */
package com.zensara.ytbl.listener

import android.view.View
import android.widget.Toast
import java.util.Calendar

class OnClickListenerProxy(clickListener: View.OnClickListener) :View.OnClickListener {

    private var clickListener: View.OnClickListener? = null
    private var lastClickTime: Long = 0
    val MIN_CLICK_DELAY_TIME  = 1000*2

    init {
        this.clickListener = clickListener
    }


    override fun onClick(v: View?) {
        val currentTime = Calendar.getInstance().timeInMillis
        // The check is strict: with lastClickTime at 1000, a click at 3000 is rejected and a click
        // at 3001 passes.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime
            if (clickListener != null) {
                clickListener?.onClick(v)
            }
        } else {
            Toast.makeText(v?.context, "请不要点太快", Toast.LENGTH_LONG).show()
        }
    }

}
