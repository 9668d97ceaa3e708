// Stand-in for com.bigkoo.pickerview.listener.OnTimeSelectListener (Android-PickerView, library not served):
// receives the date confirmed in a TimePickerView.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View)
}
