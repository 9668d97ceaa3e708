package com.zensara.ytbl.util

import android.os.Handler
import android.os.Looper

/**
 *handler帮助类
 */
internal object ContextHelper {

    /*
    * Handler
    */
    val handler: Handler = Handler(Looper.getMainLooper())
}
