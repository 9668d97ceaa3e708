/*
 * Shows one page of a three-image guide, chosen by the position that newInstance stores in the
 * arguments. Only the last page shows the text button, and that button opens LoginActivity.
 */
package com.zensara.ytbl.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.zensara.ytbl.R
import com.zensara.ytbl.activity.LoginActivity
import com.zensara.ytbl.base.BaseFragment
import com.zensara.ytbl.util.gone
import com.zensara.ytbl.util.visible

class SplashFragment : BaseFragment() {
    override fun getLayoutResOrView(): Int {
        return R.layout.cloud_fragment_splash
    }

    /**
     * Indexed by position, so position must be 0, 1 or 2.
     */
    private val resIds = intArrayOf(
        R.mipmap.cloud_img_guide_1,
        R.mipmap.cloud_img_guide_2,
        R.mipmap.cloud_img_guide_3
    )

    override fun processUI() {
        // A missing "position" key gives 0, but missing arguments give null, and the !! on the
        // next line then throws.
        val position = arguments?.getInt("position", 0)
        requireView().findViewById<ImageView>(R.id.iv).setImageResource(resIds[position!!])
        if (position == 2) {
            requireView().findViewById<TextView>(R.id.tv).visible()
        } else {
            requireView().findViewById<TextView>(R.id.tv).gone()
        }

        requireView().findViewById<TextView>(R.id.tv).setOnClickListener {
            startActivity(Intent(activity, LoginActivity::class.java))
        }
    }

    companion object {
        fun newInstance(position: Int): SplashFragment {
            val args = Bundle()
            args.putInt("position", position)
            val fragment = SplashFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
