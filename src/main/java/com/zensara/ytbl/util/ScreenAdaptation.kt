/*
 * Rescales the display metrics of both the application and the given activity so that the screen's
 * pixel width spans DESIGN_WIDTH_DP density-independent pixels. The first call saves the untouched
 * density and scaled density. Every call derives the font ratio from those saved values, so
 * repeated calls keep the user's font scale instead of compounding it.
 */
package com.zensara.ytbl.util

import android.app.Activity
import android.app.Application
import android.util.DisplayMetrics

/**
 * Sizes every screen against a 360dp-wide design: the density is set so that the screen width is
 * 360dp, keeping the user's font scale.
 */
object ScreenAdaptation {
    private const val DESIGN_WIDTH_DP = 360f

    private var nonCompatDensity = 0f
    private var nonCompatScaledDensity = 0f

    fun setCustomDensity(activity: Activity, application: Application) {
        val appDisplayMetrics = application.resources.displayMetrics
        if (nonCompatDensity == 0f) {
            nonCompatDensity = appDisplayMetrics.density
            nonCompatScaledDensity = appDisplayMetrics.scaledDensity
        }

        // For a 1080-pixel-wide screen, 1080 / 360 = 3.0 and densityDpi becomes 160 * 3 = 480. A
        // saved font ratio of 1.1 then gives a scaledDensity of 3.3.
        val targetDensity = appDisplayMetrics.widthPixels / DESIGN_WIDTH_DP
        val targetScaledDensity = targetDensity * (nonCompatScaledDensity / nonCompatDensity)
        val targetDensityDpi = (DisplayMetrics.DENSITY_DEFAULT * targetDensity).toInt()

        appDisplayMetrics.density = targetDensity
        appDisplayMetrics.scaledDensity = targetScaledDensity
        appDisplayMetrics.densityDpi = targetDensityDpi

        val activityDisplayMetrics = activity.resources.displayMetrics
        activityDisplayMetrics.density = targetDensity
        activityDisplayMetrics.scaledDensity = targetScaledDensity
        activityDisplayMetrics.densityDpi = targetDensityDpi
    }
}
