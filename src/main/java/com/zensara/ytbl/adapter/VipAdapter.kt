/*
 * Binds each member entry: avatar from headImg, and nickname, mobile and registerTime as plain
 * text. The invite count sits inside full-width brackets after a fixed label, and the invite-code
 * line depends on the isVip flag set at construction.
 */
package com.zensara.ytbl.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zensara.ytbl.R
import com.zensara.ytbl.bean.VipBean
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.setImage
import com.zensara.ytbl.util.visible

class VipAdapter(list: List<VipBean.DataBean.ListBean>, val isVip: Boolean) : BaseQuickAdapter<VipBean.DataBean.ListBean, BaseViewHolder>(R.layout.cloud_item_vipm, list) {

    override fun convert(helper: BaseViewHolder?, item: VipBean.DataBean.ListBean?) {
        helper!!; item!!
        val imgAvatar: ImageView = helper.getView(R.id.iv_avatar)
        val tvNickName: TextView = helper.getView(R.id.tv_nick_name)
        val tvInviteNum: TextView = helper.getView(R.id.tv_invite_num)
        val tvMobile: TextView = helper.getView(R.id.tv_mobile)
        val tvInviteCode: TextView = helper.getView(R.id.tv_invite_code)
        val tvRegisterTime: TextView = helper.getView(R.id.tv_register_time)

        imgAvatar.setImage(item.headImg)
        tvNickName.text = item.nickName
        // An inviteNum of 3 renders as "（招募会员3）".
        tvInviteNum.text = "（招募会员" + item.inviteNum + "）"
        tvMobile.text = item.mobile
        // isVip applies to every row alike. Visibility is set in both branches, so a recycled row
        // never carries the other state over.
        if (isVip) {
            tvInviteCode.visible()
            tvInviteCode.text = "会员号：" + item.inviteCode
        } else {
            tvInviteCode.gone()
        }
        tvRegisterTime.text = item.registerTime
    }
}
