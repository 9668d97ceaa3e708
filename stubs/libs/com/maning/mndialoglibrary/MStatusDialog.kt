// Stand-in for com.maning.mndialoglibrary.MStatusDialog (MNProgressHUD, library not served): a box with an
// image above a message, drawn as MDialogConfig says, that closes itself after the given time.
package com.maning.mndialoglibrary

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.maning.mndialoglibrary.config.MDialogConfig

class MStatusDialog(private val context: Context, private val config: MDialogConfig) {

    private fun dp(value: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics).toInt()
    }

    fun show(msg: String, drawable: Drawable?, delayMillis: Long) {
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        box.gravity = Gravity.CENTER
        box.setPadding(
            dp(config.paddingLeft.toFloat()), dp(config.paddingTop.toFloat()),
            dp(config.paddingRight.toFloat()), dp(config.paddingBottom.toFloat())
        )
        box.background = GradientDrawable().apply {
            setColor(config.backgroundViewColor)
            cornerRadius = dp(config.cornerRadius).toFloat()
            setStroke(dp(config.strokeWidth), config.strokeColor)
        }
        val image = ImageView(context)
        image.setImageDrawable(drawable)
        box.addView(image, LinearLayout.LayoutParams(dp(config.imgWidth.toFloat()), dp(config.imgHeight.toFloat())))
        val text = TextView(context)
        text.text = msg
        text.gravity = Gravity.CENTER
        text.setTextColor(config.textColor)
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize)
        text.setPadding(0, dp(8f), 0, 0)
        box.addView(text)

        // The window covers the screen in the window colour, with the box in its centre.
        val root = FrameLayout(context)
        root.addView(box, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
        ))

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(config.backgroundWindowColor))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            if (config.windowFullscreen) {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
        dialog.show()
        Handler(Looper.getMainLooper()).postDelayed({
            if (dialog.isShowing && dialog.window?.decorView?.isAttachedToWindow == true) {
                dialog.dismiss()
            }
        }, delayMillis)
    }
}
