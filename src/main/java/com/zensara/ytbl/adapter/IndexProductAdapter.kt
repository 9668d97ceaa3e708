/*
 * Binds each product row: the image view gets goodsImg, three text views get title, price and
 * beforePrice, and the root layout gets a 6 dp background radius, converted to pixels through the
 * adapter's context.
 */
package com.zensara.ytbl.adapter

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zensara.ytbl.R
import com.zensara.ytbl.bean.IndexProductBean
import com.zensara.ytbl.util.dp2px
import com.zensara.ytbl.util.setBgRadius
import com.zensara.ytbl.util.setImage

class IndexProductAdapter(layoutId: Int, data: List<IndexProductBean.DataBean>?) : BaseQuickAdapter<IndexProductBean.DataBean, BaseViewHolder>(layoutId, data) {

    override fun convert(helper: BaseViewHolder?, item: IndexProductBean.DataBean?) {
        // Safe calls pass null fields from a null item into the views instead of throwing.
        helper?.getView<ImageView>(R.id.img)?.setImage(item?.goodsImg)
        helper?.setText(R.id.tv_product_desc, item?.title)
                ?.setText(R.id.tv_price, item?.price)
                ?.setText(R.id.tv_before_price, item?.beforePrice)
        helper?.getView<ConstraintLayout>(R.id.rootView)?.setBgRadius(dp2px(mContext, 6))
    }
}
