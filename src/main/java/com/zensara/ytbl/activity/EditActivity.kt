/*
 * Lets the user type one value, and optionally a name, then hands it back to the calling screen.
 * startForResult packs the title, hint, length limit, input type and the singleInput switch into
 * extras. onCreate reads them back to set up two text fields and the save button. Saving checks
 * both fields before it sets the result and finishes.
 */
package com.zensara.ytbl.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import com.hjq.bar.TitleBar
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.toast

/**
 * Edits one value. Saving returns result code 16 with the value in "data" and, when the name is
 * asked too (singleInput false), the account holder's name in "name". Leaving returns 0.
 */
class EditActivity : BaseActivity() {

    companion object {
        /**
         * Callers must compare resultCode with this, not with RESULT_OK.
         */
        const val RESULT_SAVED = 16

        /**
         * inputType: an android.text.InputType value, 0 for plain text.
         */
        fun startForResult(
            activity: Activity,
            title: String,
            inputType: Int,
            requestCode: Int,
            hint: String,
            maxLength: Int,
            singleInput: Boolean
        ) {
            val intent = Intent(activity, EditActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("inputType", inputType)
            intent.putExtra("hint", hint)
            intent.putExtra("maxLength", maxLength)
            intent.putExtra("singleInput", singleInput)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_edit)

        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        intent.getStringExtra("title")?.let { titleBar.setTitle(it) }
        titleBar.leftView.setOnClickListener {
            finish()
        }

        val etContent = findViewById<EditText>(R.id.et_content)
        etContent.hint = intent.getStringExtra("hint")
        // Input is capped at maxLength characters; 20 applies only when the extra is absent.
        etContent.filters = arrayOf(InputFilter.LengthFilter(intent.getIntExtra("maxLength", 20)))
        val inputType = intent.getIntExtra("inputType", 0)
        // Zero keeps the input type set in the layout.
        if (inputType != 0) {
            etContent.inputType = inputType
        }

        // Defaults to true, so without the extra only one field shows and the name check below is
        // skipped.
        val singleInput = intent.getBooleanExtra("singleInput", true)
        val etName = findViewById<EditText>(R.id.et_name)
        if (singleInput) {
            etName.gone()
        }

        findViewById<View>(R.id.tv_save).setOnClickListener {
            // Trimmed, so input of only spaces counts as empty; for example "  " fails the check
            // below.
            val text = etContent.text.toString().trim()
            val name = etName.text.toString().trim()
            if (text.isEmpty()) {
                // The hint doubles as the error prompt.
                toast(etContent.hint.toString())
                return@setOnClickListener
            }
            if (!singleInput && name.isEmpty()) {
                toast(etName.hint.toString())
                return@setOnClickListener
            }
            val data = Intent()
            data.putExtra("data", text)
            // With singleInput true, the result carries no name extra at all.
            if (!singleInput) {
                data.putExtra("name", name)
            }
            setResult(RESULT_SAVED, data)
            finish()
        }
    }
}
