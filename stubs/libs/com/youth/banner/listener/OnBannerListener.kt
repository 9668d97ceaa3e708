// Stand-in for com.youth.banner.listener.OnBannerListener (banner 1.4, library not served): tap on a banner page.
package com.youth.banner.listener

fun interface OnBannerListener {
    fun OnBannerClick(position: Int)
}
