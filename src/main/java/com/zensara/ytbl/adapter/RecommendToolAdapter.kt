/*
 * Shows each recommended tool as an icon that Glide loads from imgRes, with its toolName as the
 * label, in the fixed cloud_item_recommend_tool layout.
 */
package com.zensara.ytbl.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zensara.ytbl.R
import com.zensara.ytbl.bean.RecommendToolBean

class RecommendToolAdapter(var list: List<RecommendToolBean>) : BaseQuickAdapter<RecommendToolBean, BaseViewHolder>(R.layout.cloud_item_recommend_tool, list) {

    override fun convert(helper: BaseViewHolder?, item: RecommendToolBean?) {
        val view: ImageView? = helper?.getView<ImageView>(R.id.img_tool)
        Glide.with(mContext)
                .load(item?.imgRes)
                .into(view ?: throw java.lang.NullPointerException())

        helper?.setText(R.id.tv_tool, item?.toolName)
    }

}
