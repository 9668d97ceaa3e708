/*
 * Binds each goods entry in the nested grid. The title and price are set as text, and Glide loads
 * goodsImg into the image view using the adapter's context.
 */
package com.zensara.ytbl.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zensara.ytbl.R
import com.zensara.ytbl.bean.BlackBoxGoodsBean

class CloudBlackBoxGoodsAdapter(layoutResId: Int, data: List<BlackBoxGoodsBean.DataBean>?) :
    BaseQuickAdapter<BlackBoxGoodsBean.DataBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: BlackBoxGoodsBean.DataBean?) {
        helper?.setText(R.id.tv_goods_name,item?.title)
        helper?.setText(R.id.tv_goods_price,item?.price)

        var imageview = helper?.getView<ImageView>(R.id.img_goods)
        // The !! throws if the item layout has no img_goods view, so any layout passed to this
        // adapter must contain it.
        Glide.with(mContext).load(item?.goodsImg).into(imageview!!)
    }

}
