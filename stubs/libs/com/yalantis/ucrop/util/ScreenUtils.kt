// Stand-in for com.yalantis.ucrop.util.ScreenUtils (library not served): dp to pixels with the context's
// display metrics.
package com.yalantis.ucrop.util

import android.content.Context

object ScreenUtils {

    // The callers pass a fragment's nullable activity; it must be attached.
    fun dip2px(context: Context?, dpValue: Float): Int {
        val scale = context!!.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }
}
