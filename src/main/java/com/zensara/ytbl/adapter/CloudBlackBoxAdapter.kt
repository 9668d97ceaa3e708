/*
 * Builds a mixed list from MultiItemEntity items and picks one of four layouts by item type. The
 * ids registered in init must match what each entity reports as its type. convert switches on the
 * holder's view type and casts the item to the bean that type carries. The tribe row fills member,
 * bonus and price texts, and the goods row nests a three-column grid backed by
 * CloudBlackBoxGoodsAdapter.
 */
package com.zensara.ytbl.adapter

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zensara.ytbl.R
import com.zensara.ytbl.bean.BlackBoxEnterTribeBean
import com.zensara.ytbl.bean.BlackBoxGoodsBean

class CloudBlackBoxAdapter(data: List<MultiItemEntity>?) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    companion object{
        const val TYPE_ENTER_TRIBE = 0
        const val TYPE_SHOW_GOODS = 1
        const val TYPE_GOODS_AREA = 2
        const val TYPE_BOTTOM = 3
    }

    /**
     * Every type has to be registered before binding, because the base adapter inflates the layout
     * mapped to each type id.
     */
    init {
        addItemType(TYPE_ENTER_TRIBE,R.layout.cloud_item_box_enter_tribe)
        addItemType(TYPE_SHOW_GOODS,R.layout.cloud_item_box_show_goods)
        addItemType(TYPE_GOODS_AREA,R.layout.cloud_item_box_goods_area)
        addItemType(TYPE_BOTTOM,R.layout.cloud_item_box_bottom)
    }


    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        when(helper?.itemViewType){
            TYPE_ENTER_TRIBE->{
                // Taps on this child reach the owner through the adapter's item-child click
                // listener. The listener is registered whether or not data is null.
                helper?.addOnClickListener(R.id.tv_get_money)
                var bean = item as BlackBoxEnterTribeBean
                // When data is present, the VIP price tag is shown (setGone's flag means visible)
                // and the texts are filled. Without data, the tag is removed and the texts keep
                // whatever the layout or an earlier bind left in them.
                if(bean?.data!=null){
                    helper?.setGone(R.id.tv_vip_price_tag,true)
                    helper?.setText(R.id.tribe_num,"当前为"+bean?.data?.tribeName+"部落")
                    //部落总人数
                    helper?.setText(R.id.tv_tribe_people_num,bean?.data?.memberNum+"人")
                    helper?.setText(R.id.tv_tribe_bonus,bean?.data?.award+"元")

                    //部落价（专属价）
                    helper?.setText(R.id.tv_vip_price,bean?.data?.specialPrice+"元")

                    //会员原价
                    helper?.setText(R.id.tv_normal_price,"会员原价："+bean?.data?.costPrice+"元")
                    helper?.getView<TextView>(R.id.tv_normal_price)!!.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG //中间横线
                }else{
                    helper?.setGone(R.id.tv_vip_price_tag,false)
                }
            }
            TYPE_SHOW_GOODS->{

            }
            TYPE_GOODS_AREA->{
                // This cast throws if an item reporting TYPE_GOODS_AREA is not a
                // BlackBoxGoodsBean.
                var bean = item as BlackBoxGoodsBean
                var recyclerView = helper?.getView<RecyclerView>(R.id.goods_recyclerView)
                // A new layout manager and adapter are created on every bind, so the grid is
                // rebuilt from bean.data each time this row is shown. With three columns, six
                // goods fill two rows.
                recyclerView!!.layoutManager = GridLayoutManager(mContext,3)
                var goodsAdapter = CloudBlackBoxGoodsAdapter(R.layout.cloud_item_goods,bean.data)
                recyclerView!!.adapter = goodsAdapter

                goodsAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {

                    }
                })
            }
            TYPE_BOTTOM->{

            }

        }
    }

}
