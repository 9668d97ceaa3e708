/*
 * Renders bill-type chips and styles each label by its checked flag. Checked items get the blue
 * shape with white text, and all others get the grey shape with #666666 text.
 */
package com.zensara.ytbl.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zensara.ytbl.R
import com.zensara.ytbl.bean.BillTypeBean

class BillTypeAdapter(var list:List<BillTypeBean>) : BaseQuickAdapter<BillTypeBean,BaseViewHolder>(R.layout.cloud_item_bill_type,list){
    override fun convert(helper: BaseViewHolder?, item: BillTypeBean?) {

        val tv = helper?.getView<TextView>(R.id.tv_item_type)
        // Only an explicit true counts as checked, so false or a null item takes the grey branch.
        // Both branches set the background and the text colour, so a recycled view never keeps the
        // previous item's style.
        if (item?.checked == true){
            tv?.background = mContext.resources.getDrawable(R.drawable.cloud_shape_blue2)
            tv?.setTextColor(mContext.resources.getColor(R.color.white))
        }
        else{
            tv?.background = mContext.resources.getDrawable(R.drawable.cloud_shape_gray_e2)
            tv?.setTextColor(Color.parseColor("#666666"))
        }

        helper?.setText(R.id.tv_item_type,item?.title)
    }
}
