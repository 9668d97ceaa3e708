// Stand-in for com.bigkoo.pickerview.builder.TimePickerBuilder (Android-PickerView, library not served): gathers
// the options of a TimePickerView.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {

    private var type = booleanArrayOf(true, true, true, false, false, false)
    private var contentTextSize = 18
    private lateinit var startDate: Calendar
    private lateinit var endDate: Calendar
    private lateinit var date: Calendar
    private var isDialog = false

    // Which columns show: year, month, day, hours, minutes, seconds.
    fun setType(type: BooleanArray): TimePickerBuilder {
        this.type = type
        return this
    }

    // In sp.
    fun setContentTextSize(size: Int): TimePickerBuilder {
        contentTextSize = size
        return this
    }

    fun setRangDate(startDate: Calendar, endDate: Calendar): TimePickerBuilder {
        this.startDate = startDate
        this.endDate = endDate
        return this
    }

    fun setDate(date: Calendar): TimePickerBuilder {
        this.date = date
        return this
    }

    // true: a dialog in the middle of the screen; false: a panel at the bottom.
    fun isDialog(isDialog: Boolean): TimePickerBuilder {
        this.isDialog = isDialog
        return this
    }

    fun build(): TimePickerView {
        return TimePickerView(context, listener, type, contentTextSize, startDate, endDate, date, isDialog)
    }
}
