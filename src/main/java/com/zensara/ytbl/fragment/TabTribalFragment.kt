/*
 * Shows the tribal tab layout and makes its rule link open a web page titled 规则说明.
 */
package com.zensara.ytbl.fragment

import android.view.View
import com.zensara.ytbl.R
import com.zensara.ytbl.activity.CloudWebActivity
import com.zensara.ytbl.base.BaseFragment
import com.zensara.ytbl.http.WebUrl

class TabTribalFragment : BaseFragment() {

    override fun getLayoutResOrView(): Any {
        return R.layout.cloud_fragment_tab_tribal
    }

    override fun processUI() {
        requireView().findViewById<View>(R.id.tv_action_rule)
            .setOnClickListener {
                // Loads the protocol3 address from WebUrl; activity!! requires the fragment to be
                // attached when the link is clicked.
                CloudWebActivity.start(
                    activity!!,
                    "规则说明",
                    WebUrl.INSTANCE.protocol3
                )
            }
    }
}
