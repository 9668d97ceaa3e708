/*
 * Binds the membership card list, giving each card its own background resource and an arrow icon
 * that follows its isExpend flag.
 */
package com.zensara.ytbl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zensara.ytbl.R
import com.zensara.ytbl.bean.VipCardBean

/**
 * vip卡片适配
 */
class VipCardAdapter(var list: MutableList<VipCardBean>) : BaseQuickAdapter<VipCardBean, BaseViewHolder>(R.layout.cloud_item_join_vip_card, list) {

    override fun convert(helper: BaseViewHolder?, item: VipCardBean?) {
        // bgRes!! throws if bgRes is null. Clicks on img_arrow and tv_view go to the adapter's
        // child-click listener, and the arrow points up when isExpend is true.
        helper?.setBackgroundRes(R.id.img_card, item?.bgRes!!)
                ?.addOnClickListener(R.id.img_arrow)
                ?.addOnClickListener(R.id.tv_view)
                ?.setImageResource(R.id.img_arrow, if (item.isExpend) R.mipmap.cloud_icon_up_arrow else R.mipmap.cloud_icon_down_arrow)
    }

}
