/*
 * Wraps a Toast whose view is a custom inflated layout; its tv_toast TextView shows the message,
 * centered, with long duration. show() displays it once. show(duration) keeps showing it through a
 * Handler loop until a CountDownTimer of that length finishes and hide cancels it. The canceled
 * flag is shared by both parts: it ends the loop and makes show(duration) ignore calls while a run
 * is active.
 */
package com.zensara.ytbl.view

import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.zensara.ytbl.R

class ToastUtil(context: Context, layoutId: Int, message: String) {

    private var layoutId: Int = layoutId
    private var mTextView: TextView? = null
    private var mToast: Toast? = null
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the object must be
     * built on a thread that has one, such as the main thread.
     */
    private val mHandler = Handler()
    private var canceled = true
    private var timeCount: TimeCount? = null

    init {
        reset()
        //使用系统的服务，得到layout的填充器
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a null root, layout parameters declared on the layout's root element are not
        // applied.
        val layout = inflater.inflate(this.layoutId, null)
        //初始化layout的控件,设置文本
        this.mTextView = layout.findViewById<View>(R.id.tv_toast) as TextView
        mTextView!!.text = message
        //创建Toast对象
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            mToast = Toast(context)
        } else if (mToast == null) {
            mToast = Toast(context)
        }
        //设置显示的位置
        mToast!!.setGravity(Gravity.CENTER, 0, 0)
        //设置显示的时长
        mToast!!.setDuration(Toast.LENGTH_LONG)
        //设置Toast显示的View
        mToast!!.setView(layout)
    }

    /**
     * 将Toast对象置为null
     */
    private fun reset() {
        if (mToast != null) {
            mToast = null
        }
    }

    fun show() {
        mToast!!.show()
    }

    fun show(duration: Int) {
        timeCount = TimeCount(duration.toLong(), 1000)
        // A second call during an active run replaces timeCount but does not start it, because
        // canceled is still false.
        if (canceled) {
            timeCount!!.start()
            canceled = false
            showUntilCancel()
        }
    }

    private fun hide() {
        if (mToast != null) mToast?.cancel()
        canceled = true
    }

    private fun showUntilCancel() {
        if (canceled) {
            return
        }
        mToast!!.show()
        // The runnable calls back here after 1 ms, so show is called again and again until hide
        // sets canceled.
        mHandler.postDelayed(runnable, 1)
    }

    private val runnable = Runnable {
        showUntilCancel()
    }

    private inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * hide sets canceled, which ends the showUntilCancel loop on its next pass.
         */
        override fun onFinish() {
            hide()
        }

        /**
         * Ticks are ignored; only the end of the duration matters.
         */
        override fun onTick(millisUntilFinished: Long) {
        }
    }
}
