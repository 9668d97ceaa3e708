/*
 * A row of CloudBlackBoxAdapter's list; getItemType returns TYPE_ENTER_TRIBE, so the adapter picks
 * that layout for it.
 */
package com.zensara.ytbl.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zensara.ytbl.adapter.CloudBlackBoxAdapter

class BlackBoxEnterTribeBean(val data: DataBean? = null) : BaseDto(), MultiItemEntity {

    override fun getItemType(): Int {
        return CloudBlackBoxAdapter.TYPE_ENTER_TRIBE
    }

    /**
     * All fields are nullable strings, prices and member count included, so readers must handle
     * null and parse any numbers themselves.
     */
    class DataBean(
        val tribeName: String? = null,
        val memberNum: String? = null,
        val award: String? = null,
        val specialPrice: String? = null,
        val costPrice: String? = null
    )
}
