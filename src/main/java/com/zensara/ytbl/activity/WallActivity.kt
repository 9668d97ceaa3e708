/*
 * Shows a form that collects a name, occupation, age, region and message, checks them in a fixed
 * order and posts them to the wall endpoint. The gender radio group and the city dialog store
 * their choices in mSex and mDialogSelectedCity, and send() reads both when it builds the request.
 * The chosen city list also sets the text of the region view. On success a dialog is shown and the
 * screen closes one second later; on error the error message is shown instead.
 */
package com.zensara.ytbl.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.hjq.bar.TitleBar
import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.bean.CityBean
import com.zensara.ytbl.dialog.SelectCityDialog
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.showErrorDialog
import com.zensara.ytbl.util.showSuccessDialog
import com.zensara.ytbl.util.toast

class WallActivity : BaseActivity() {

    /**
     * Region path from SelectCityDialog, province first. The current list is handed back to the
     * dialog so it opens with the earlier choice, and the callback replaces the whole list.
     */
    var mDialogSelectedCity: List<CityBean.DataBean> = ArrayList()

    companion object {
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, WallActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * "1" for the man button and "2" for the woman button. It starts as "1", so "1" is sent if the
     * user never touches the group.
     */
    private var mSex = "1"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_wall)
        StatusBarUtil.setDarkMode(this)
        //设置状态栏白底黑字


        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.leftView.setOnClickListener {
            finish()
        }

        val radioGroup = findViewById<RadioGroup>(R.id.radioGroup)
        // Any other checked id leaves mSex unchanged.
        radioGroup.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            when (checkedId) {
                R.id.rb_man -> {
                    mSex = "1"
                }

                R.id.rb_woman -> {
                    mSex = "2"
                }
            }
        }


        findViewById<TextView>(R.id.tv_select_city).setOnClickListener {
            SelectCityDialog(mDialogSelectedCity) {
                mDialogSelectedCity = it
                setSelectedCityText()
            }.showNow(supportFragmentManager, "javaClass")
        }


        findViewById<TextView>(R.id.tv_send).setOnClickListener {
            send()
        }


    }

    /**
     * Checks run as name, occupation, age, region, message. Only the first failing check is
     * toasted, and no request is made until all of them pass.
     */
    private fun send() {
        if (!checkName()) {
            toast("请填写正确的姓名")
            return
        }
        if (!checkWork()) {
            toast("请填写您的职业")
            return
        }
        if (!checkAge()) {
            toast("请填写您的年龄")
            return
        }
        if (!checkAddressSelected()) {
            toast("请选择所在地区")
            return
        }
        if (!checkMessage()) {
            toast("请输入感言")
            return
        }

        val name = findViewById<AppCompatEditText>(R.id.et_name).text.toString().trim()
        val work = findViewById<AppCompatEditText>(R.id.et_work).text.toString().trim()
        val age = findViewById<AppCompatEditText>(R.id.et_age).text.toString().trim()
        // Unlike the other fields, the message is sent untrimmed, though checkMessage still
        // rejects input that is only whitespace.
        val message = findViewById<AppCompatEditText>(R.id.et_message).text.toString()
        val params = HashMap<String, String>()
        params["name"] = name
        params["gender"] = mSex
        params["position"] = work
        params["age"] = age
        params["locationProvince"] = mDialogSelectedCity[0].label
        // With a single entry only the province is sent; otherwise city and county are read from
        // indices 1 and 2.
        if (mDialogSelectedCity.size > 1) {
            params["locationCity"] = mDialogSelectedCity[1].label
            params["locationCounty"] = mDialogSelectedCity[2].label
        }
        params["explainDesc"] = message
        // The 1000 ms delay before finish() matches the 1000 ms the success dialog is shown.
        httpPost(
            "/business-user/v1/tribe/user/wall",
            params,
            BaseDto::class.java,
            success = {
                showSuccessDialog("提交成功", 1000)
                //关闭当前Activity
                Handler().postDelayed({ finish() }, 1000)

            }, error = {
                showErrorDialog(it.message.toString(), 1000)
            })

    }

    private fun checkName(): Boolean {
        // Trimmed length must be 1 to 10 inclusive: "  Li  " trims to 2 characters and passes,
        // while an 11-character name fails.
        return findViewById<AppCompatEditText>(R.id.et_name).text
            .toString().trim().length in 1..10
    }

    private fun checkWork(): Boolean {
        return findViewById<AppCompatEditText>(R.id.et_work).text.toString().trim().isNotEmpty()

    }

    private fun checkAge(): Boolean {
        // This check accepts any text that is not blank.
        return findViewById<AppCompatEditText>(R.id.et_age).text.toString().trim().isNotEmpty()
    }

    private fun checkAddressSelected(): Boolean {
        return mDialogSelectedCity.isNotEmpty()
    }

    private fun checkMessage(): Boolean {
        return findViewById<AppCompatEditText>(R.id.et_message).text
            .toString().trim().isNotEmpty()
    }


    /**
     * Joins the labels with no separator, so province, city and county read as one string, then
     * turns the text black.
     */
    fun setSelectedCityText() {
        val sb = java.lang.StringBuilder()
        mDialogSelectedCity.forEach {
            sb.append(it.label)
        }
        (findViewById<TextView>(R.id.tv_select_city)).text = sb
        findViewById<TextView>(R.id.tv_select_city).setTextColor(Color.parseColor("#000000"))
    }
}
