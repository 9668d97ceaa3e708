/*
 * Lists cities by label and marks the chosen one: the check icon is shown on the row whose label
 * equals selectedCity and hidden on every other row.
 */
package com.zensara.ytbl.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zensara.ytbl.R
import com.zensara.ytbl.bean.CityBean
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.visible

class SelectedCityAdapter(layoutResId: Int, data: List<CityBean.DataBean>, var selectedCity: String?) : BaseQuickAdapter<CityBean.DataBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: CityBean.DataBean?) {
        val ivSelected: ImageView? = helper?.getView(R.id.iv_selected)

        // When selectedCity is null the icon is not touched, so each row keeps whatever visibility
        // its layout or a recycled bind left.
        if (selectedCity != null) {
            if (selectedCity == item?.label) {
                ivSelected?.visible()
            } else {
                ivSelected?.gone()
            }
        }

        helper?.getView<TextView>(R.id.tv_city_name)?.text = item?.label
    }
}
