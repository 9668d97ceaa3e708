// Stand-in for com.youth.banner.BannerConfig (banner 1.4, library not served): the banner style constant the
// app passes to Banner.setBannerStyle.
package com.youth.banner

object BannerConfig {
    const val NOT_INDICATOR = 0
}
