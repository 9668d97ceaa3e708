/*
 * Shows the user's type 1 and type 2 cash-out accounts and lets each be set once. onCreate fetches
 * both accounts from cashoutAccountInfo. A non-empty accountNo fills its row, hides the row's
 * arrow and clears the row's edit flag, so later taps no longer open EditActivity. Tapping an
 * editable row starts EditActivity with request code 16 or 17. onActivityResult then posts the
 * returned number and name to addCashoutAccount and clears the same flag on success. The two flags
 * are the only state shared by the fetch callbacks, the click listeners and the save callbacks.
 */
package com.zensara.ytbl.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.hjq.bar.TitleBar
import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.BankInfoBean
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.bean.CashOutAccountInfoBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.invisible
import com.zensara.ytbl.util.toast

class UserSecretActivity: BaseActivity() {


    /**
     * True until a type 2 account is either found on the server or saved here; while false,
     * tapping the row does nothing.
     */
    var isBankCodeEdit=true
    /**
     * Follows the same rule as isBankCodeEdit, for the type 1 row.
     */
    private  var isZfbAccountEdit=true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_user_secret)

        StatusBarUtil.setDarkMode(this)
        findViewById<ConstraintLayout>(R.id.cl_bank).setOnClickListener {
            if (isBankCodeEdit)
                // 16 is the request code that the bank branch of onActivityResult matches on.
                EditActivity.startForResult(this,"银行卡号",InputType.TYPE_CLASS_NUMBER,16,"请输入银行卡号",30,false)
        }
        findViewById<ConstraintLayout>(R.id.cl_email).setOnClickListener {
            if (isZfbAccountEdit)
                // 17 pairs with the type 1 branch in onActivityResult.
                EditActivity.startForResult(this,"支付宝",0,17,"请输入支付宝账号",20,false)
        }
        val titleBar= findViewById<TitleBar>(R.id.titleBar)
        titleBar.leftView.setOnClickListener {
            finish()
        }
        // The two account types are fetched with separate maps and independent requests, so either
        // row can be filled and locked without the other.
        val hashMap=HashMap<String,String?>()
        hashMap["type"] = "1"//1 支付宝  2 银行卡
        // accountNo is read through safe calls, so a null response or null data counts as empty
        // and leaves the row editable.
        httpPost("/business-financial/v1/tribe/pay/cashoutAccountInfo",hashMap, CashOutAccountInfoBean::class.java,null,success={
            if (!TextUtils.isEmpty(it?.data?.accountNo)) {
                findViewById<TextView>(R.id.tv_zfb_emal).text = it?.data?.accountNo
                isZfbAccountEdit=false
                findViewById<ImageView>(R.id.iv_zfb_next).invisible()
            }
        },error={ toast(it.message) })

        val hashMap2=HashMap<String,String?>()
        hashMap2["type"] = "2"
        httpPost("/business-financial/v1/tribe/pay/cashoutAccountInfo",hashMap2,CashOutAccountInfoBean::class.java,null,success={
            if (!TextUtils.isEmpty(it?.data?.accountNo)) {
                findViewById<TextView>(R.id.tv_bank_code).text = it?.data?.accountNo
                isBankCodeEdit=false
                findViewById<ImageView>(R.id.iv_bank_next).invisible()
            }

        },error={ toast(it.message) })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // This returns before super.onActivityResult, so cancelled results never reach the base
        // class.
        if (resultCode == RESULT_CANCELED){
            return
        }
        // Only EditActivity.RESULT_SAVED is acted on; any other result code goes straight to
        // super.
        when(resultCode) {
            EditActivity.RESULT_SAVED -> {
                // Holds type, accountNo and name for addCashoutAccount; the bank branch adds
                // bankId later, inside the lookup callback.
                val map = HashMap<String,String>()
                when (requestCode) {
                    16 -> {
                        val accountNo = data?.getStringExtra("data")
                        val holderName=data?.getStringExtra("name")

                        findViewById<TextView>(R.id.tv_bank_code).text =accountNo
                        map["type"]="2"
                        map["accountNo"]=accountNo!!
                        map["name"]=holderName!!
                        val hashMap=HashMap<String,String>()
                        // The card lookup gets its own map that carries only cardNumber, so the
                        // save map is not sent in this request.
                        hashMap["cardNumber"]=accountNo
                        // Bank cards take two calls: look up the bank id from the card number,
                        // then save with it. Without an id nothing is saved.
                        httpPost("/business-financial/v1/tribe/pay/queryBankInfoByCardNumber",hashMap,BankInfoBean::class.java,null,success={
                            val bankId=it?.data?.id ?: return@httpPost toast("未查询到该银行卡信息")
                            map["bankId"]=bankId.toString()
                            httpPost("/business-financial/v1/tribe/pay/addCashoutAccount",map,BaseDto::class.java,null,success={
                                toast("提现账号设置成功")
                                isBankCodeEdit=false
                                findViewById<ImageView>(R.id.iv_bank_next).invisible()
                            },error={toast(it.message)})
                        },error={
                            toast(it.message)
                        })
                    }
                    17 -> {
                        val accountNo = data?.getStringExtra("data")
                        val holderName=data?.getStringExtra("name")
                        findViewById<TextView>(R.id.tv_zfb_emal).text =accountNo
                        map["type"]="1"
                        map["accountNo"]=accountNo!!
                        map["name"]=holderName!!
                        // Type 1 needs no lookup, so the map is saved as it is, and only a
                        // successful save locks the row.
                        httpPost("/business-financial/v1/tribe/pay/addCashoutAccount",map,BaseDto::class.java,null,success={
                            toast("提现账号设置成功")
                            isZfbAccountEdit=false
                            findViewById<ImageView>(R.id.iv_zfb_next).invisible()

                        },error={toast(it.message)})
                    }
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data)

    }


}
