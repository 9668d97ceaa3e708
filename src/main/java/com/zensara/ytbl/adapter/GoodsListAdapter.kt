/*
 * Fills one mall goods card per list entry. It sets the image, title, shop name, the current price
 * after a currency sign and a struck-through ecPriceStr, and puts the profit text in the sales
 * view. Views are fetched by id on every bind, and each write is null-guarded, so a missing view
 * is skipped rather than failing.
 */
package com.zensara.ytbl.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zensara.ytbl.R
import com.zensara.ytbl.bean.MallListBean
import com.zensara.ytbl.util.setImage

class GoodsListAdapter(val list:List<MallListBean.DataBean.ListBean> ): BaseQuickAdapter<MallListBean.DataBean.ListBean,BaseViewHolder>(R.layout.cloud_mall_item_goods,list){
    override fun convert(helper: BaseViewHolder?, item: MallListBean.DataBean.ListBean?) {
        var img = helper?.getView<ImageView>(R.id.iv_goods)
        var title = helper?.getView<TextView>(R.id.actionTitle)
        var tv_orignal_price = helper?.getView<TextView>(R.id.tv_orignal_price)
        var tv_origin_price_num = helper?.getView<TextView>(R.id.tv_origin_price_num)
        var tv_ShopName = helper?.getView<TextView>(R.id.tv_ShopName)
        var origin_price = helper?.getView<TextView>(R.id.origin_price)
        var sales = helper?.getView<TextView>(R.id.sales)


        img?.setImage(item?.goodsImg)
        title?.text = item?.title
        // The sign and the number sit in separate views, so the sign is fixed text and only the
        // number varies.
        tv_orignal_price?.text = "\u00a5"
        tv_origin_price_num?.text = item?.price
        tv_ShopName?.text = item?.ecName


        // A null ecPriceStr shows as the text null after the sign, because string templates turn
        // null into "null".
        origin_price?.text = "\u00a5${item?.ecPriceStr}"
        // let is called without ?., so it runs even when origin_price is null; it?. guards the
        // assignment, which adds strike-through to the paint's other flags.
        origin_price?.paint.let {
            it?.flags = (it?.flags ?: 0) or Paint.STRIKE_THRU_TEXT_FLAG
        }
        // The sales view receives profitPriceStr.
        sales?.text = item?.profitPriceStr
    }
}
