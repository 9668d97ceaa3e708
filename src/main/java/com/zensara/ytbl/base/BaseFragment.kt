/*
 * Base fragment that inflates a layout id or uses a View supplied by the subclass, then calls
 * processUI once the view exists.
 */
package com.zensara.ytbl.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // An Int is inflated without being attached to the container, a View is returned directly,
        // and anything else throws.
        return when (val layoutResOrView = getLayoutResOrView()) {
            is Int -> inflater.inflate(layoutResOrView, container, false)
            is View -> layoutResOrView
            else -> throw IllegalArgumentException("getLayoutResOrView() only return view/LayoutRes")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view is created, so requireView is safe inside processUI.
        processUI()
    }

    abstract fun getLayoutResOrView(): Any

    abstract fun processUI()
}
