package com.zensara.ytbl.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan

/**
 * Builds text in segments: createBuilder and each append start a segment, and setTextSize applies
 * to the segment last started.
 */
object SpanStrUtils {

    fun createBuilder(text: CharSequence): Builder = Builder(text)

    class Builder(text: CharSequence) {
        private val builder = SpannableStringBuilder(text)
        private var segmentStart = 0

        /**
         * size is in pixels.
         */
        fun setTextSize(size: Int): Builder {
            builder.setSpan(AbsoluteSizeSpan(size), segmentStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return this
        }

        fun append(text: CharSequence): Builder {
            segmentStart = builder.length
            builder.append(text)
            return this
        }

        fun create(): CharSequence = builder
    }
}
