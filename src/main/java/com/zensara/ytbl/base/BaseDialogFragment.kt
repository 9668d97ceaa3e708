/*
 * Base bottom-sheet-style dialog. A subclass supplies a layout id or a ready-made View. After the
 * activity is created, the base makes the dialog cancelable, sets bottom gravity, its animation
 * style, a transparent background and a wrap-content size, and then calls processUI. Because
 * processUI runs last, subclasses can change these window settings there.
 */
package com.zensara.ytbl.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.zensara.ytbl.R

abstract class BaseDialogFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // An Int is inflated as a layout resource and a View is used as it is. Any other return
        // type throws.
        return when (val layoutResOrView = getLayoutResOrView()) {
            is Int -> inflater.inflate(layoutResOrView, container, false)
            is View -> layoutResOrView
            else -> throw IllegalArgumentException("getLayoutResOrView() only return view/LayoutRes")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = true
        // This throws if the dialog or its window is null, so the fragment must be shown as a
        // dialog.
        val window = dialog!!.window!!
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.cloud_DialogTheme)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        processUI()
    }

    abstract fun getLayoutResOrView(): Any

    abstract fun processUI()
}
