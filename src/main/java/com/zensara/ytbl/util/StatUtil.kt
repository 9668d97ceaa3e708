/*
 * Sends named counting events, with zero, one or two string pairs, to Umeng's MobclickAgent using
 * the application context. INSTANCE is created once on first access under a synchronized lazy.
 */
package com.zensara.ytbl.util

import androidx.collection.ArrayMap
import com.umeng.analytics.MobclickAgent
import com.zensara.ytbl.MyApplication
import kotlin.LazyThreadSafetyMode

class StatUtil private constructor() {

    companion object {
        val INSTANCE: StatUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            StatUtil()
        }
    }

    fun onEvent(eventID: String){
        MobclickAgent.onEvent(MyApplication.appContext,eventID)
        d("记录了计数事件eventID--$eventID")
    }

    fun onEvent(eventID: String,paramK:String,paramV:String){
        var params: MutableMap<String, String> = ArrayMap<String, String>()
        params[paramK] = paramV
        MobclickAgent.onEvent(MyApplication.appContext,eventID,params)
        d("记录了计数事件eventID--$eventID,参数$params")
    }

    fun onEvent(eventID: String,paramK1:String,paramV1:String,paramK2:String,paramV2:String){
        var params: MutableMap<String, String> = ArrayMap<String, String>()
        params[paramK1] = paramV1
        // If the two keys are equal, the second value replaces the first.
        params[paramK2] = paramV2
        MobclickAgent.onEvent(MyApplication.appContext,eventID,params)
    }
}
