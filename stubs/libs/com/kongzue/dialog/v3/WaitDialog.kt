// Stand-in for com.kongzue.dialog.v3.WaitDialog (DialogV3, library not served): a dark box with a spinner and a
// message, or with a success/error mark that closes itself after the tip time. Only one is on screen at a time:
// showing another replaces it (a progress box turns into the result tip).
package com.kongzue.dialog.v3

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.kongzue.dialog.util.BaseDialog

class WaitDialog private constructor(activity: AppCompatActivity) : BaseDialog(activity) {

    private val handler = Handler(Looper.getMainLooper())
    private val dismissRunnable = Runnable { doDismiss() }

    fun setTipTime(time: Int): WaitDialog {
        handler.removeCallbacks(dismissRunnable)
        handler.postDelayed(dismissRunnable, time.toLong())
        return this
    }

    private fun dp(value: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.resources.displayMetrics).toInt()
    }

    private fun open(message: String, type: TipDialog.TYPE?): WaitDialog {
        val box = LinearLayout(activity)
        box.orientation = LinearLayout.VERTICAL
        box.gravity = Gravity.CENTER
        box.minimumWidth = dp(120f)
        box.setPadding(dp(20f), dp(20f), dp(20f), dp(20f))
        box.background = GradientDrawable().apply {
            setColor(Color.parseColor("#cc000000"))
            cornerRadius = dp(10f).toFloat()
        }
        if (type == null) {
            box.addView(ProgressBar(activity))
        } else {
            box.addView(TextView(activity).apply {
                text = type.mark
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
            })
        }
        box.addView(TextView(activity).apply {
            text = message
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(0, dp(10f), 0, 0)
        })

        val waitDialog = Dialog(activity)
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        waitDialog.setContentView(box)
        waitDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        waitDialog.setCancelable(false)
        waitDialog.setOnDismissListener {
            handler.removeCallbacks(dismissRunnable)
            if (current === this) {
                current = null
            }
        }
        dialog = waitDialog
        waitDialog.show()
        return this
    }

    companion object {
        private var current: WaitDialog? = null

        /** Without a type: a progress box, open until replaced; with one: a tip, closed after setTipTime. */
        fun show(activity: AppCompatActivity, message: String, type: TipDialog.TYPE? = null): WaitDialog {
            current?.doDismiss()
            val waitDialog = WaitDialog(activity).open(message, type)
            current = waitDialog
            return waitDialog
        }
    }
}
