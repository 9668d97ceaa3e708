// Stand-in for com.bigkoo.pickerview.view.TimePickerView (Android-PickerView, library not served): a dialog with
// one NumberPicker per shown column (year, month, day, hours, minutes, seconds) kept inside the range, and
// cancel/confirm; confirm hands the picked date to OnTimeSelectListener.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

class TimePickerView internal constructor(
    context: Context,
    listener: OnTimeSelectListener,
    type: BooleanArray,
    contentTextSize: Int,
    private val start: Calendar,
    private val end: Calendar,
    date: Calendar,
    isDialog: Boolean
) {

    private val fields = intArrayOf(
        Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
    )
    private val labels = arrayOf("年", "月", "日", "时", "分", "秒")

    // Every field is kept, the hidden ones too, so that the shown ones stay inside the range and the day
    // always exists in its month.
    private val values = IntArray(fields.size)
    private val pickers = arrayOfNulls<NumberPicker>(fields.size)
    private val dialog = Dialog(context)

    init {
        for (i in fields.indices) {
            values[i] = date[fields[i]]
        }
        clamp()

        val textSizePx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, contentTextSize.toFloat(), context.resources.displayMetrics
        )
        val wheels = LinearLayout(context)
        wheels.orientation = LinearLayout.HORIZONTAL
        for (i in fields.indices) {
            if (i >= type.size || !type[i]) {
                continue
            }
            val picker = NumberPicker(context)
            picker.textSize = textSizePx
            picker.setFormatter { value -> (if (fields[i] == Calendar.MONTH) value + 1 else value).toString() + labels[i] }
            picker.setOnValueChangedListener { _, _, newVal ->
                values[i] = newVal
                clamp()
                refresh()
            }
            pickers[i] = picker
            wheels.addView(picker, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        refresh()

        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics).toInt()
        val cancel = TextView(context)
        cancel.text = "取消"
        cancel.setPadding(padding, padding, padding, padding)
        cancel.setOnClickListener { dialog.dismiss() }
        val confirm = TextView(context)
        confirm.text = "确定"
        confirm.setPadding(padding, padding, padding, padding)
        confirm.setOnClickListener { v ->
            val picked = calendarOf(values[0], values[1], values[2], values[3], values[4], values[5])
            listener.onTimeSelect(picked.time, v)
            dialog.dismiss()
        }
        val bar = LinearLayout(context)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.addView(cancel)
        bar.addView(View(context), LinearLayout.LayoutParams(0, 0, 1f))
        bar.addView(confirm)

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.addView(bar)
        content.addView(wheels)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(content)
        dialog.window?.apply {
            if (isDialog) {
                setGravity(Gravity.CENTER)
            } else {
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    fun show() {
        dialog.show()
    }

    private fun calendarOf(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int): Calendar {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month, day, hour, minute, second)
        return calendar
    }

    // The lowest value of field i: the range start's while every field above equals the start's.
    private fun low(i: Int): Int {
        if ((0 until i).all { values[it] == start[fields[it]] }) {
            return start[fields[i]]
        }
        return if (fields[i] == Calendar.DAY_OF_MONTH) 1 else 0
    }

    // The highest value of field i: the range end's while every field above equals the end's, else the
    // field's maximum in the picked month.
    private fun high(i: Int): Int {
        if ((0 until i).all { values[it] == end[fields[it]] }) {
            return end[fields[i]]
        }
        return calendarOf(values[0], values[1], 1, 0, 0, 0).getActualMaximum(fields[i])
    }

    private fun clamp() {
        for (i in fields.indices) {
            values[i] = values[i].coerceIn(low(i), high(i))
        }
    }

    private fun refresh() {
        for (i in fields.indices) {
            val picker = pickers[i] ?: continue
            picker.minValue = low(i)
            picker.maxValue = high(i)
            picker.value = values[i]
        }
    }
}
