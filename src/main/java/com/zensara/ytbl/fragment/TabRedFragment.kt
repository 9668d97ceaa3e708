/*
 * Shows the red tab layout as a static page with no added behavior.
 */
package com.zensara.ytbl.fragment

import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseFragment

class TabRedFragment : BaseFragment() {
    override fun getLayoutResOrView(): Any {
        return R.layout.cloud_fragment_tab_red
    }

    override fun processUI() {

    }
}
