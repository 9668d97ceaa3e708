/*
 * Lets the user view, enter and save one shipping address. On create it posts to the query
 * endpoint and either fills the fields from the returned address or shows hints; the region comes
 * from SelectCityDialog. mDialogSelectedCity holds the chosen province, city and county and is
 * read both for display and when saving. Saving runs four checks in order, posts the form, and
 * after a one-second success dialog leaves the screen. mPagePath decides whether the user can go
 * back and where they are sent after saving.
 */
package com.zensara.ytbl.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.widget.Switch
import android.widget.TextView

import com.blankj.rxbus.RxBus
import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.bean.CityBean
import com.zensara.ytbl.bean.ReceivedAddressBean
import com.zensara.ytbl.dialog.SelectCityDialog
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.StatUtil
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.setHintWithSize
import com.zensara.ytbl.util.showErrorDialog
import com.zensara.ytbl.util.showProgressDialog
import com.zensara.ytbl.util.showSuccessDialog
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.visible

import kotlinx.android.synthetic.main.cloud_activity_address_selection.*

class AddressSelectionActivity : BaseActivity() {
    // Taken from the "path" extra in onCreate, defaulting to 3. Values 1 and 2 hide the back
    // arrow, block system back and pick a follow-up screen in closeActivityOpt.
    private var mPagePath: Int = 3
    // Ordered region entries: index 0 is the province, 1 the city and 2 the county. Save reads
    // them by these positions.
    var mDialogSelectedCity: MutableList<CityBean.DataBean> = mutableListOf()

    companion object {
        // Puts only the path extra; the orderId extra is read only when path is 1.
        fun start(context: Context, path: Int) {
            val intent = Intent().apply {
                putExtra("path", path)
            }

            intent.setClass(context, AddressSelectionActivity::class.java)
            context.startActivity(intent)
        }

        fun start(context: Context, path: Int, orderId: String) {
            val intent = Intent().apply {
                putExtra("path", path)
                putExtra("orderId", orderId)
            }

            intent.setClass(context, AddressSelectionActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_address_selection)
        StatUtil.INSTANCE.onEvent("mine_shippingaddress_button")
        StatusBarUtil.setDarkMode(this)
        val switchButton: Switch = findViewById(R.id.switch_default_address)
        // The switch cannot be toggled, and save always sends yesnoDefault as "1".
        switchButton.isClickable = false
        queryReceivedAddress()
        titleBar.leftView.setOnClickListener { finish() }
        titleBar.rightView.setOnClickListener {
            StatUtil.INSTANCE.onEvent("saveaddress_button")
            saveAddressInfo()
        }
        val tvSelectCity = findViewById<TextView>(R.id.tv_select_city)
        tvSelectCity.setOnClickListener {
            // The dialog gets the current selection, and its callback replaces the whole list
            // before redrawing the region text.
            val cityDialogFragment = SelectCityDialog(mDialogSelectedCity) {
                mDialogSelectedCity = it
                setSelectedCityText()
            }
            cityDialogFragment.showNow(supportFragmentManager, "javaClass")
        }
        //返回按钮仅在 path 为 3 时显示
        intent.getIntExtra("path", 3).run {
            mPagePath = this
            // A path other than 1, 2 or 3 leaves the back arrow as the layout sets it.
            when (this) {
                1 -> {
                    titleBar.leftView.gone()
                }

                2 -> {
                    titleBar.leftView.gone()
                }

                3 -> {
                    titleBar.leftView.visible()
                }
            }
        }
    }

    private fun queryReceivedAddress() {
        val url = "/business-financial/v1/tribe/pay/queryAddress"
        httpPost(
            url,
            null,
            ReceivedAddressBean::class.java,
            null,
            {
                // Stored data is shown only when the name has more than one character. A null name
                // or a one-character name such as "A" falls back to the hint text.
                if (it?.data?.name == null) {
                    //填写地址薄
                    setEditText()
                } else {
                    if (it?.data?.name?.length == null) {
                        //填写地址薄
                        setEditText()
                    } else if (it?.data?.name?.length!! > 1) {
                        //显示地址薄信息
                        setAddressInfo(it.data)
                    } else {
                        //填写地址薄
                        setEditText()
                    }
                }
                // The spinner is hidden on success whichever branch ran.
                progressBar.hide()
            },
            error = {
                progressBar.hide()
                showErrorDialog(it.message.toString())
            })
    }

    /**
     * 设置地址编辑框信息
     * @param receivedAddressInfo 收货人信息
     */
    private fun setAddressInfo(receivedAddressInfo: ReceivedAddressBean.DataBean) {
        //收货人
        this.et_recipient_name.setText(receivedAddressInfo.name)
        //电话
        this.et_phone_number.setText(receivedAddressInfo.mobile)
        //获取市区县
        getDialogSelectedCity(receivedAddressInfo)
        //详细地址
        this.et_detailed_address.setText(receivedAddressInfo.address)
    }

    /**
     * 获取省市区县
     * @param receivedAddressInfo 地址薄信息
     */
    private fun getDialogSelectedCity(receivedAddressInfo: ReceivedAddressBean.DataBean) {
        //省
        val province = CityBean.DataBean().apply {
            this.label = receivedAddressInfo.province
            // toInt throws if the stored code is not a decimal integer.
            this.value = receivedAddressInfo.provinceCode.toInt()
        }
        mDialogSelectedCity.add(province)
        //市区县
        if (receivedAddressInfo.city.isNotEmpty()) {
            val city = CityBean.DataBean().apply {
                this.label = receivedAddressInfo.city
                this.value = receivedAddressInfo.cityCode.toInt()
            }
            mDialogSelectedCity.add(city)

            val county = CityBean.DataBean().apply {
                this.label = receivedAddressInfo.county
                this.value = receivedAddressInfo.countyCode.toInt()
            }
            mDialogSelectedCity.add(county)

        }
        setSelectedCityText()
    }

    /**
     * 设置编辑框提示信息
     */
    private fun setEditText() {
        // All three hints use text size 15.
        setHintWithSize(
            this.et_recipient_name,
            "收货人姓名不超过10个字",
            15
        )   //收货人姓名不超过10个字
        setHintWithSize(this.et_phone_number, "收件人手机号", 15)  //收件人手机号
        setHintWithSize(this.et_detailed_address, "街道、门牌号等", 15) //详细地址
    }

    /**
     * 检查姓名
     */
    private fun checkName(): Boolean {
        val name = this.et_recipient_name.text.toString().trim()
        // The name is trimmed before counting, so "  AB " counts as 2 characters and passes the 1
        // to 10 range.
        return name.length in 1..10
    }

    /**
     * 检测电话
     */
    private fun checkPhone(): Boolean {
        // Only the trimmed length of 11 and a leading "1" are checked.
        return this.et_phone_number.text.toString().trim().length == 11
                && et_phone_number.text.toString().trim().startsWith("1")
    }

    /**
     * 检测收货地址
     */
    private fun checkAddressSelected(): Boolean {
        // A province-only selection is enough to pass.
        return mDialogSelectedCity.size > 0
    }

    /**
     * 检测详细地址
     */
    private fun checkDetailedAddress(): Boolean {
        val address = this.et_detailed_address.text.toString().trim()
        return address.length > 0
    }

    /**
     * 保存地址信息
     */
    private fun saveAddressInfo() {
        // Checks run in this order. The first one that fails shows its toast and returns, so no
        // request is sent.
        if (!checkName()) {
            toast("请填写正确的收件人姓名");//请填写正确的收件人姓名
            return
        }
        if (!checkPhone()) {
            toast("请填写正确的手机号");//请填写正确的手机号
            return
        }
        if (!checkAddressSelected()) {
            toast("请选择所在地区");//选择所在地区
            return
        }
        if (!checkDetailedAddress()) {
            toast("请填写详细地址");//请填写详细地址
            return
        }

        showProgressDialog("正在保存...")

        val url = "/business-financial/v1/tribe/pay/saveAddress"

        // For a selection [province 11, city 1101] the map gets provinceCode "11" and cityCode
        // "1101" but no countyCode key.
        val mapData = HashMap<String, String>()
        //详细地址
        mapData["address"] = this.et_detailed_address.text.toString().trim()
        //省
        mapData["provinceCode"] = mDialogSelectedCity[0].value.toString()
        //市、区县
        if (mDialogSelectedCity.size > 1) {
            //市
            mapData["cityCode"] = mDialogSelectedCity[1].value.toString()
            //区县 (a city without counties ends the path)
            mDialogSelectedCity.getOrNull(2)?.let { mapData["countyCode"] = it.value.toString() }
        }
        //收货人姓名
        mapData["name"] = this.et_recipient_name.text.toString().trim()
        //手机号
        mapData["mobile"] = this.et_phone_number.text.toString().trim()
        //默认地址
        mapData["yesnoDefault"] = "1"
        // The success dialog lasts 1000 ms, and finishing is posted with the same delay so the
        // screen closes as the dialog ends.
        httpPost(
            url,
            mapData,
            BaseDto::class.java,
            success = {
                showSuccessDialog("保存成功", 1000)
                Handler().postDelayed({
                    finishActivity()
                }, 1000)
            },
            error = {
                showErrorDialog(it.message.toString(), 1000)
            })
    }

    fun finishActivity() {
        closeActivityOpt()
    }

    /**
     * 设置选中的省市区县
     */
    fun setSelectedCityText() {
        // Labels are joined with no separator, so "A", "B", "C" becomes "ABC".
        val text = buildString {
            for (item in mDialogSelectedCity) {
                append(item.label)
            }
        }
        this.tv_select_city.text = text
        // The region text is set to black each time a selection is shown.
        this.tv_select_city.setTextColor(Color.parseColor("#000000"))
    }

    override fun onBackPressed() {
        // For paths 1 and 2 system back does nothing, so a successful save is the only way out.
        if (mPagePath == 3) super.onBackPressed()
    }

    private fun closeActivityOpt() {
        // Path 1 posts the value 300 on RxBus and opens OrderDetailActivity with the orderId
        // extra. Path 2 opens TabActivity at index 0. Path 3 just closes.
        when (mPagePath) {
            1 -> {
                RxBus.getDefault().post(300)
                val orderId = intent.getStringExtra("orderId")
                OrderDetailActivity.start(this, "home", orderId, 0)
            }
            2 -> {
                TabActivity.start(this, 0)
            }
        }
        // This calls the base onBackPressed, not this class's override, so the screen closes even
        // when mPagePath is 1 or 2.
        super.onBackPressed()
    }

}
