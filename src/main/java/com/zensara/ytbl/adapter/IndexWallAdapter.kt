/*
 * Fills each wall row from an ItemImageBean: an image from resId, then name, address joined with
 * work, and content in three text views.
 */
package com.zensara.ytbl.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zensara.ytbl.R
import com.zensara.ytbl.bean.IndexWallBean
import com.zensara.ytbl.util.setImage

class IndexWallAdapter(layoutId: Int, data: List<IndexWallBean.ItemImageBean>) : BaseQuickAdapter<IndexWallBean.ItemImageBean, BaseViewHolder>(layoutId, data) {
    override fun convert(helper: BaseViewHolder?, item: IndexWallBean.ItemImageBean?) {
        // Asserts that both holder and item are non-null so the later lines can use them directly;
        // either one being null throws NullPointerException.
        helper!!; item!!
        val img: ImageView = helper.getView(R.id.img)
        val tvName: TextView = helper.getView(R.id.tv_name)
        val tvAddressWork: TextView = helper.getView(R.id.tv_address_work)
        val tvContent: TextView = helper.getView(R.id.tv_content)

        img.setImage(item.resId)
        tvName.text = item.name
        // Address and work are joined with one space, so an address of "A" and a work of "B" show
        // "A B".
        tvAddressWork.text = item.address + " " + item.work
        tvContent.text = item.content
    }
}
