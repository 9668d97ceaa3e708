/*
 * Binds each bill record to one row, showing its title, time and amount as text. The amount colour
 * and the fee line both depend on whether type is the string "7".
 */
package com.zensara.ytbl.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zensara.ytbl.R
import com.zensara.ytbl.bean.BillListBean

class BillDetailAdapter(var list:List<BillListBean.DataBean.ListBean>) : BaseQuickAdapter<BillListBean.DataBean.ListBean,BaseViewHolder>(R.layout.cloud_item_bill,list){

    override fun convert(helper: BaseViewHolder?, item: BillListBean.DataBean.ListBean?) {

        helper?.setText(R.id.tv_bill_detail,item?.title)
            ?.setText(R.id.tv_bill_time,item?.time)
            ?.setText(R.id.tv_bill_num,item?.amount)

            ?.setTextColor(R.id.tv_bill_num, Color.parseColor(if ("7".equals(item?.type)) "#69B70F" else "#E80909"))
            ?.setGone(R.id.tv_fee, "7".equals(item?.type))

            ?.setText(R.id.tv_fee,"手续费\u00a5"+item?.cashoutPerFee)
    }
}
