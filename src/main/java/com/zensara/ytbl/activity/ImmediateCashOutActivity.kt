/*
 * Collects a withdrawal request for an amount passed in by the caller, with a choice between two
 * payout ways, ALIPAY_WAY and BANK_WAY. On start and on each switch of way, it asks the server
 * whether an account of that way is already bound. The answer sets hasAccount, which decides
 * whether the stored account summary or the entry form is shown. Text watchers on the inputs
 * recompute whether the submit button is enabled. Submit posts either the bound cashOutId or the
 * typed account fields, broadcasts 400 on RxBus, opens the processing screen and finishes.
 */
package com.zensara.ytbl.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.blankj.rxbus.RxBus
import com.bumptech.glide.Glide
import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.BankInfoBean
import com.zensara.ytbl.bean.CashOutAccountInfoBean
import com.zensara.ytbl.bean.CashOutBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.networkConnected
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.visible
import kotlinx.android.synthetic.main.cloud_activity_immediate_cash_out.*

class ImmediateCashOutActivity : BaseActivity(), View.OnClickListener {

    // Set only by requestCashOutAccountInfo. When true, submit sends cashOutId instead of typed
    // account fields, and only a non-empty amount enables the button.
    private var hasAccount = false

    // Way code sent as "type" to both the account-info and cash-out requests; changed by
    // getIntentValue and by the way clicks in onClick.
    private var payWay: String = ALIPAY_WAY

    // Shown after a "¥" sign in tv_enable_cash_out_num, which tv_all_cash_out later splits on to
    // read the amount back.
    private var cashValue: String = "0"
    // Filled from the account-info response when bound. It is not cleared on switching to an
    // unbound way, but it is only sent while hasAccount is true.
    private var cashOutId: String = ""
    // Set by a successful card lookup and sent with bank cash-outs; showPayArea does not reset it.
    private var bankId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_immediate_cash_out)
        // Must run before initView, because initView displays cashValue and ticks the box for
        // payWay.
        getIntentValue()
        initView()
        initListener()
    }

    private fun initView() {
        StatusBarUtil.setDarkMode(this)
        tv_enable_cash_out_num.text = "可提现金额 ¥ $cashValue"

        // The checked-change listeners are attached later in initListener, so this does not call
        // showPayArea; the entry areas are sorted out when the account-info response arrives.
        choosePayWay(payWay)
        requestCashOutAccountInfo()
    }

    private fun initListener() {
        titleBar.leftView.setOnClickListener { finish() }

        rl_alipay.setOnClickListener(this)
        rl_bank.setOnClickListener(this)
        ckb_alipay.setOnClickListener(this)
        ckb_bank.setOnClickListener(this)

        tv_all_cash_out.setOnClickListener(this)
        tv_choose_bank.setOnClickListener(this)
        tv_cash_out_action.setOnClickListener(this)

        // choosePayWay flips both boxes, so one switch runs showPayArea twice with the same way:
        // for example, to bank, alipay unchecked gives BANK_WAY and bank checked gives BANK_WAY.
        ckb_alipay.setOnCheckedChangeListener { _, isCheck ->
            if (isCheck) {
                showPayArea(ALIPAY_WAY)
            } else {
                showPayArea(BANK_WAY)
            }
        }
        ckb_bank.setOnCheckedChangeListener { _, isCheck ->
            if (isCheck) {
                showPayArea(BANK_WAY)
            } else {
                showPayArea(ALIPAY_WAY)
            }
        }

        // The account-field watchers ignore hasAccount and always use enableCashOut. They also
        // fire when showPayArea clears these fields.
        et_alipay_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tv_cash_out_action.isEnabled = enableCashOut()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        et_alipay_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tv_cash_out_action.isEnabled = enableCashOut()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        et_bank_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tv_cash_out_action.isEnabled = enableCashOut()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        et_bank_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tv_cash_out_action.isEnabled = enableCashOut()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        // Watched because requestBankInfo fills this label, so a successful lookup can enable
        // submit.
        tv_used_bank_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tv_cash_out_action.isEnabled = enableCashOut()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        // 提现金额
        et_cash_out_value.addTextChangedListener(object : TextWatcher {
            // Bound accounts need only an amount; unbound ones need the full form check.
            override fun afterTextChanged(s: Editable?) {
                if (hasAccount) {
                    tv_cash_out_action.isEnabled = et_cash_out_value.text.isNotEmpty()
                } else {
                    tv_cash_out_action.isEnabled = enableCashOut()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    override fun onClick(v: View?) {
        // Binding is per way, so each way click re-queries the server after syncing the
        // checkboxes.
        if (v == rl_alipay || v == ckb_alipay) {
            payWay = ALIPAY_WAY
            choosePayWay(payWay)
            requestCashOutAccountInfo()
        } else if (v == rl_bank || v == ckb_bank) {
            payWay = BANK_WAY
            choosePayWay(payWay)
            requestCashOutAccountInfo()
        } else if (v == tv_all_cash_out) {
            // Reads the amount back from the label: "可提现金额 ¥ 12.50" splits into "可提现金额 " and "
            // 12.50", and the trimmed second part becomes "12.50".
            et_cash_out_value.setText(tv_enable_cash_out_num.text.split("¥")[1].trim())
        } else if (v == tv_choose_bank) {
            // The lookup is keyed by the card number, so a blank card number stops here with a
            // toast.
            if (TextUtils.isEmpty(et_bank_account.text.toString().trim())) {
                toast("请输入卡号")
                return
            }
            requestBankInfo()
        } else if (v == tv_cash_out_action) {
            requestCashOut()
        }
    }

    // 提现
    private fun requestCashOut() {
        // Only connectivity is checked here; the amount is sent as typed, trimmed.
        if (networkConnected()) {
            val param = hashMapOf<String, String>()
            param["amount"] = et_cash_out_value.text.toString().trim() // 设置提现金额
            param["type"] = payWay
            // A bound account is identified by cashoutId alone. An unbound one sends the account
            // number and name, and bank adds bankId from the card lookup.
            if (hasAccount) {
                param["cashoutId"] = cashOutId
            } else {
                if (payWay == ALIPAY_WAY) {
                    param["accountNo"] = et_alipay_account.text.toString().trim()
                    param["name"] = et_alipay_name.text.toString().trim()
                } else {
                    param["accountNo"] = et_bank_account.text.toString().trim()
                    param["bankId"] = this.bankId
                    param["name"] = et_bank_name.text.toString().trim()
                }
            }

            // On success, the response's cashoutAmt, cashoutFree and toAccountInfo are forced
            // non-null with !!, so a missing one throws before the processing screen opens.
            httpPost("/business-financial/v1/tribe/pay/cashOut", param, CashOutBean::class.java, success = {
                RxBus.getDefault().post(400)

                // 跳转提现处理界面
                CashOutProcessActivity.startCashOutProcessActivity(this, it?.data?.cashoutAmt!!,
                    it?.data?.cashoutFree!!, it?.data?.toAccountInfo!!)

                finish()
            }) {
                toast(it.message)
            }


        } else {
            toast("网络异常，请检查当前网络环境")
        }
    }

    // 获取提现账户状态
    private fun requestCashOutAccountInfo() {
        // Unlike requestCashOut, this request runs without a connectivity check and sends only the
        // way code.
        val param = hashMapOf<String, String>()
        param["type"] = payWay
        // hasAccount is true only for "1", but the when sends every value except "0" to the bound
        // branch, including null.
        httpPost("/business-financial/v1/tribe/pay/cashoutAccountInfo", param, CashOutAccountInfoBean::class.java, success = {
            hasAccount = it?.data?.yesnoExist == "1"
            when (it?.data?.yesnoExist) {
                "0" -> {    // 未绑定该账户
                    // For an unbound way, hide both summaries and show that way's form;
                    // showPayArea also clears the other way's inputs.
                    tv_exist_alipay_account.gone()
                    ll_exist_bank_content.gone()

                    showPayArea(payWay)

                    tv_cash_out_action.isEnabled = enableCashOut()
                }
                else -> {   // 已绑定该账户
                    cl_alipay.gone()
                    cl_bank.gone()

                    tv_cash_out_action.isEnabled = et_cash_out_value.text.isNotEmpty()
                    // The !! throws if a bound response carries no id.
                    cashOutId = it?.data?.id!!
                    when (payWay) {
                        ALIPAY_WAY -> {
                            tv_exist_alipay_account.visible()
                            ll_exist_bank_content.gone()

                            tv_exist_alipay_account.text = it?.data?.accountNo
                        }
                        BANK_WAY -> {
                            tv_exist_alipay_account.gone()
                            ll_exist_bank_content.visible()

                            Glide.with(this).load(it?.data?.bankIcon)
                                .into(img_exist_bank_icon)
                            tv_exist_used_bank_name.text = it?.data?.bankName

                            val cardNum = it?.data?.accountNo
                            if (cardNum != null) {
                                // Shows the last four digits: "6222020200112233" becomes "2233",
                                // displayed as "(2233)".
                                var cardNumEnd = cardNum.substring(cardNum.length - 4, cardNum.length)
                                tv_exist_bank_num.text = "(${cardNumEnd})"
                            }
                        }
                    }
                }
            }
        }) {
            toast(it.message)
        }
    }

    // 按卡号查询银行信息
    private fun requestBankInfo() {
        val param = hashMapOf<String, String>()
        param["cardNumber"] = et_bank_account.text.toString().trim()
        // On success, this swaps the choose button for the bank row, stores the bank id as a
        // string and sets the bank name, which runs its watcher. The tail is cut from the current
        // input the same way as the bound card number.
        httpPost("/business-financial/v1/tribe/pay/queryBankInfoByCardNumber", param, BankInfoBean::class.java, success = {
            tv_choose_bank.gone()
            ll_bank_content.visible()

            this.bankId = it?.data?.id!!.toString()
            Glide.with(this).load(it?.data?.bankLogoUrl)
                .into(img_bank_icon)
            tv_used_bank_name.text = it?.data?.bankName
            val cardNum = et_bank_account.text.toString().trim()
            tv_bank_num.text = "（${cardNum.substring(cardNum.length - 4, cardNum.length)}）"
        }) {
            toast(it.message)
        }
    }

    // A missing cashValue keeps "0".
    private fun getIntentValue() {
        cashValue = intent.getStringExtra("cashValue") ?: cashValue
        // choosePayWay and showPayArea treat any value other than ALIPAY_WAY as bank; a missing
        // way keeps ALIPAY_WAY.
        payWay = intent.getStringExtra("payWay") ?: payWay
    }

    /**
     * 选择提现方式
     */
    private fun choosePayWay(payWay: String) {
        // Sets both boxes, so exactly one is checked; once listeners exist, this fires showPayArea
        // through them.
        if (payWay == ALIPAY_WAY) {
            ckb_alipay.isChecked = true
            ckb_bank.isChecked = false
        } else {
            ckb_alipay.isChecked = false
            ckb_bank.isChecked = true
        }
    }

    /**
     * 展示支付方式详情
     */
    private fun showPayArea(payWay: String) {
        // The alipay branch also resets the bank lookup result, so the choose button returns and
        // tv_used_bank_name empties. After switching back, enableCashOut stays false for bank
        // until a new lookup.
        if (payWay == ALIPAY_WAY) {
            // 显示支付宝输入区域
            cl_alipay.visible()
            cl_bank.gone()

            // 清空銀行帳戶輸入信息，存在的话
            et_bank_name.setText("")
            et_bank_account.setText("")

            // 重置銀行帳戶綁定信息，存在的话
            tv_choose_bank.visible()
            ll_bank_content.gone()
            img_bank_icon.setBackgroundDrawable(null)
            tv_used_bank_name.text = ""
            tv_bank_num.text = ""
        } else {
            // 显示银行账户输入区域
            cl_alipay.gone()
            cl_bank.visible()

            // 清空支付宝账户输入信息，存在的话
            et_alipay_name.setText("")
            et_alipay_account.setText("")
        }
    }

    /**
     * 判断 提现 按钮是否可以点击
     */
    private fun enableCashOut(): Boolean {
        // Alipay needs a name and an account; bank needs a name, a card number and a looked-up
        // bank name. Both also need an amount. isNotEmpty does not trim, so spaces count as input.
        var flag = false

        // 支付宝提现
        if (payWay == ALIPAY_WAY) {
            flag =
                et_alipay_name.text.isNotEmpty() && et_alipay_account.text.isNotEmpty()
        } else { // 银行提现
            flag =
                et_bank_name.text.isNotEmpty() && et_bank_account.text.isNotEmpty() && tv_used_bank_name.text.isNotEmpty()
        }

        return flag && et_cash_out_value.text.isNotEmpty()
    }

    companion object {
        /**
         * These codes are the values sent to the server as "type".
         */
        const val ALIPAY_WAY = "1"
        const val BANK_WAY = "2"

        /**
         * A null payWay is still put as an extra, but getStringExtra returns null for it, so
         * getIntentValue keeps ALIPAY_WAY.
         */
        fun startImmediateCashOutActivity(activity: Activity, cashValue: String, payWay: String?) {
            val intent = Intent(activity, ImmediateCashOutActivity::class.java)
            intent.putExtra("cashValue", cashValue)
            intent.putExtra("payWay", payWay)
            activity.startActivity(intent)
        }
    }
}
