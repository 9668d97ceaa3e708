/*
 * Displays the three string values passed in as extras: the cash-out amount, the fee and the
 * account text. startCashOutProcessActivity is the entry point that fills those extras. initView
 * reads them once in onCreate and writes them straight into text views. The back button closes the
 * screen, and the continue button opens TabActivity with 2.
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

class CashOutProcessActivity:BaseActivity(){

    companion object{
        /**
         * All three arguments are non-null strings shown unchanged, with no formatting or
         * rounding, so callers must pass display-ready text.
         */
        fun startCashOutProcessActivity(activity: Activity,cashoutAmt:String,cashoutFree:String,toAccountInfo:String){
            var intent = Intent(activity,CashOutProcessActivity::class.java)
            intent.putExtra("cashoutAmt",cashoutAmt)
            intent.putExtra("cashoutFree",cashoutFree)
            intent.putExtra("toAccountInfo",toAccountInfo)

            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_cash_out_process)

        initView()
        initListener()

    }

    private fun initListener() {
        findViewById<TitleBar>(R.id.titleBar).leftView.setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_continue_make_money).setOnClickListener {
            // Unlike the back button, this does not call finish().
            TabActivity.start(this,2)
        }
    }

    private fun initView(){
        StatusBarUtil.setDarkMode(this)

        var cashOutInfoLayout = findViewById<ConstraintLayout>(R.id.cl_cash_out_info)
        // The layout must give cl_cash_out_info a GradientDrawable background for this cast; only
        // its fill colour is replaced.
        cashOutInfoLayout.background.apply {
            this as GradientDrawable
            this.setColor(Color.parseColor("#F5F5F5"))
        }

        var cashValue = findViewById<TextView>(R.id.tv_cash_out_value)
        cashValue.text = "¥" + intent.getStringExtra("cashoutAmt")

        var feeValue = findViewById<TextView>(R.id.tv_fee_value)
        feeValue.text = "¥" + intent.getStringExtra("cashoutFree")

        var accountValue = findViewById<TextView>(R.id.tv_account_value)
        // The account text gets no ¥ prefix, unlike the two money values.
        accountValue.text = intent.getStringExtra("toAccountInfo")
    }
}
