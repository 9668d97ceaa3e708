/*
 * Update check reply: an integer status, a version description and an APK address that defaults to
 * empty.
 */
package com.zensara.ytbl.bean

class CheckUpdateBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(
        val status: Int = 0,
        val versionDesc: String? = null,
        val urlApkAndroid: String = ""
    )
}
