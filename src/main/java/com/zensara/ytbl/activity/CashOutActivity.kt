/*
 * Shows a cash-out amount handed in by the caller and, on confirm, asks the server for the default
 * cash-out method before moving on. The caller supplies the amount as the "cashValue" string extra
 * through startCashOutActivity; initView prints it and getIntentValue copies it into the field.
 * Tapping the action button posts a request with no parameters and, on success, passes the amount
 * and the returned data to ImmediateCashOutActivity and closes this screen.
 */
package com.zensara.ytbl.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.hjq.bar.TitleBar
import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.DefaultCashOutWayBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.networkConnected
import com.zensara.ytbl.util.toast

/**
 * 提现页面
 */
class CashOutActivity:BaseActivity(){
    /**
     * Amount forwarded to the next screen; it stays "0" when the caller passed no extra.
     */
    private var cashValue = "0"

    companion object{
        /**
         * cashValue may be null; the extra then reads back as null, which getIntentValue treats as
         * absent.
         */
        fun startCashOutActivity(activity: Activity,cashValue: String?){
            var intent = Intent(activity,CashOutActivity::class.java)
            intent.putExtra("cashValue",cashValue)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_cash_out)

        initView()
        // Reading the extra after the listeners are attached still works, because no click can run
        // before onCreate returns.
        initListener()

        //获取跳转页面传参
        getIntentValue()
    }

    private fun initView(){
        StatusBarUtil.setDarkMode(this)

        // Only the displayed text is set here; the cashValue field is not changed.
        val tvCashOutNum = findViewById<TextView>(R.id.tv_cash_out_num)
        tvCashOutNum.text = "¥" + intent.getStringExtra("cashValue")

        var confirmMaskLayout = findViewById<ConstraintLayout>(R.id.cl_bg)
        // The layout must give cl_bg a GradientDrawable background, or this cast throws
        // ClassCastException.
        confirmMaskLayout.background.apply {
            this as GradientDrawable
            this.setColor(Color.WHITE)
        }
    }

    private fun initListener(){
        findViewById<TitleBar>(R.id.titleBar).leftView.setOnClickListener {
            finish()
        }

        findViewById<TitleBar>(R.id.titleBar).rightView.setOnClickListener {
            BillDetailsActivity.startBillDetailsActivity(this,1)
        }

        findViewById<TextView>(R.id.tv_cash_out_action).setOnClickListener {
            requestDefaultCashOutWay()
        }
    }

    /**
     * 获取默认的提现方式
     */
    private fun requestDefaultCashOutWay(){
        // With no connection no request is sent and the user only sees a toast.
        if (networkConnected(this)) {
            // On success, bean?.data may be null and is forwarded as is; finish() then removes
            // this screen, so going back from the next one skips it.
            httpPost(
                "/business-financial/v1/tribe/pay/getDefautCashoutType",
                params = null,
                clazz = DefaultCashOutWayBean::class.java,
                success = { bean ->
                    ImmediateCashOutActivity.startImmediateCashOutActivity(
                        this,
                        cashValue,
                        bean?.data
                    )
                    finish()
                },

                error = { e ->
                    toast(this, e.message)
                }
            )
        } else {
            toast(this, "网络异常，请检查当前网络环境")
        }
    }

    /**
     * 获取跳转页面传参
     */
    private fun getIntentValue() {
        // Example: an extra of "12.50" sets cashValue to "12.50"; a missing extra leaves "0".
        cashValue = intent.getStringExtra("cashValue") ?: cashValue
    }
}
