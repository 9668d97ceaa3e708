/*
 * A tab entry for the tab layout, built from a mutable title; the icon getters return 0 in place
 * of a resource id.
 */
package com.zensara.ytbl.bean

import com.flyco.tablayout.listener.CustomTabEntity

class TabBean(var title: String) : CustomTabEntity {

    override fun getTabTitle(): String {
        return title
    }

    // Tabs are text only.
    override fun getTabSelectedIcon(): Int {
        return 0
    }

    override fun getTabUnselectedIcon(): Int {
        return 0
    }
}
