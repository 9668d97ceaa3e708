// Stand-in for com.maning.mndialoglibrary.config.MDialogConfig (MNProgressHUD, library not served): the look of
// an MStatusDialog, made with its Builder. Sizes are in dp, the text size in sp.
package com.maning.mndialoglibrary.config

import android.graphics.Color

class MDialogConfig private constructor() {

    var windowFullscreen = false
        private set
    var backgroundWindowColor = Color.TRANSPARENT
        private set
    var backgroundViewColor = Color.parseColor("#b2000000")
        private set
    var textColor = Color.WHITE
        private set
    var textSize = 14f
        private set
    var strokeColor = Color.TRANSPARENT
        private set
    var strokeWidth = 0f
        private set
    var cornerRadius = 6f
        private set
    var imgWidth = 40
        private set
    var imgHeight = 40
        private set
    var paddingLeft = 20
        private set
    var paddingTop = 20
        private set
    var paddingRight = 20
        private set
    var paddingBottom = 20
        private set

    class Builder {

        private val config = MDialogConfig()

        fun isWindowFullscreen(windowFullscreen: Boolean): Builder {
            config.windowFullscreen = windowFullscreen
            return this
        }

        fun setBackgroundWindowColor(color: Int): Builder {
            config.backgroundWindowColor = color
            return this
        }

        fun setBackgroundViewColor(color: Int): Builder {
            config.backgroundViewColor = color
            return this
        }

        fun setTextColor(color: Int): Builder {
            config.textColor = color
            return this
        }

        fun setTextSize(size: Float): Builder {
            config.textSize = size
            return this
        }

        fun setStrokeColor(color: Int): Builder {
            config.strokeColor = color
            return this
        }

        fun setStrokeWidth(width: Float): Builder {
            config.strokeWidth = width
            return this
        }

        fun setCornerRadius(radius: Float): Builder {
            config.cornerRadius = radius
            return this
        }

        fun setImgWidthAndHeight(width: Int, height: Int): Builder {
            config.imgWidth = width
            config.imgHeight = height
            return this
        }

        fun setPadding(left: Int, top: Int, right: Int, bottom: Int): Builder {
            config.paddingLeft = left
            config.paddingTop = top
            config.paddingRight = right
            config.paddingBottom = bottom
            return this
        }

        fun build(): MDialogConfig {
            return config
        }
    }
}
