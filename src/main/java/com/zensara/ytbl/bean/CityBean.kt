/*
 * A tree of label and value nodes; each node's children are of the same type, and are null when
 * the node has none.
 */
package com.zensara.ytbl.bean

class CityBean(val data: MutableList<DataBean>? = null) : BaseDto() {

    class DataBean {
        var label: String = ""
        var value: Int = 0
        var children: MutableList<DataBean>? = null
    }
}
