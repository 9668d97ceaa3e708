/*
 * Bill list reply whose entries hold a title, time, amount, type and cashoutPerFee, all as
 * strings; the list may be null.
 */
package com.zensara.ytbl.bean

class BillListBean(val data: DataBean? = null) : BaseDto() {

    class DataBean(val list: List<ListBean>? = null) {

        class ListBean(
            val title: String? = null,
            val time: String? = null,
            val amount: String? = null,
            val type: String? = null,
            val cashoutPerFee: String? = null
        )
    }
}
