/*
 * Text view used as a countdown button. start launches a CountDownTimer built from the
 * cloud_TimingButton attributes. Every tick disables the view and shows the whole seconds left,
 * and onFinish restores the tb_ps_text label and enables the view again.
 */
package com.zensara.ytbl.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.zensara.ytbl.R

class TimingButton(context: Context, attrs: AttributeSet) :
    androidx.appcompat.widget.AppCompatTextView(context, attrs) {

    private val total: Int
    private val interval: Int
    private val psText: String?

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.cloud_TimingButton)
        // If the attributes are absent, the timer runs 60 000 ms with 1000 ms ticks.
        total = array.getInteger(R.styleable.cloud_TimingButton_tb_total_time, 60_000)
        interval = array.getInteger(R.styleable.cloud_TimingButton_tb_tick_interval, 1000)
        psText = array.getString(R.styleable.cloud_TimingButton_tb_ps_text)
        array.recycle()
    }

    /**
     * 开始倒计时
     * total 总时间
     * interval 每一次减少的时间
     **/
    fun start() {
        // Each call creates and starts a new timer without cancelling any timer already running.
        TimeCount(total.toLong(), interval.toLong()).start()
    }

    inner class TimeCount(millInFuture: Long, private val countDownInterval: Long) :
        CountDownTimer(millInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            this@TimingButton.isEnabled = false
            // Adding one interval before the integer division rounds up: with 1000 ms ticks, 59
            // 400 ms left shows 60秒 and 400 ms left shows 1秒.
            this@TimingButton.text = "${((millisUntilFinished + countDownInterval) / countDownInterval).toString()}秒"
        }

        override fun onFinish() {
            // psText is null when the attribute is unset, and then the text becomes empty.
            this@TimingButton.text = psText
            this@TimingButton.isEnabled = true
        }
    }
}
