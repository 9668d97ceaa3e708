/*
 * Custom View that draws a progress ring: a gray background arc and a colored progress arc share
 * one square rectangle and both start at -225 degrees. Init reads the color and stroke width from
 * the cloud_CircleBar attributes, onSizeChanged builds the rectangle from the width, and setAngle
 * turns a percentage into a sweep. A ValueAnimator passes the sweep to onDraw through
 * mInterestAngle. onSizeChanged must run before the first onDraw, because mRectF is lateinit.
 */
package com.zensara.ytbl.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.zensara.ytbl.R
import com.zensara.ytbl.util.dp2px

class CircleBar(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * 默认的填充颜色为 cloud_blue
     */
    private var mBarColor = ContextCompat.getColor(context, R.color.cloud_blue)
    /**
     * 背景色笔刷
     */
    private val mTotalPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * This default only feeds the paint initializers below, which run before init; init later
     * replaces it with the attribute value and resets two of the stroke widths.
     */
    private var mStrokeWidth=4
    private val mWhitePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = dp2px(context, mStrokeWidth+5).toFloat()
        isAntiAlias = true
        color = Color.WHITE
    }
    /**
     * 完成进度色笔刷
     */
    private val mInterestPaint: Paint =   Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = dp2px(context, mStrokeWidth+5).toFloat()
        isAntiAlias = true
        // mBarColor still holds the cloud_blue default here; init sets the attribute color once it
        // has been read.
        color = mBarColor
    }
    /**
     * 渲染区域
     */
    private lateinit var mRectF: RectF
    /**
     * 完成角度
     * */
    private var mInterestAngle = 0f
    private var mPadding = 0
    private var mWhitePadding  = 0
    init {
        mTotalPaint.style = Paint.Style.STROKE
        mTotalPaint.strokeCap = Paint.Cap.ROUND
        mTotalPaint.strokeWidth = dp2px(context, mStrokeWidth).toFloat()
        mTotalPaint.isAntiAlias = true
        mTotalPaint.color = ContextCompat.getColor(context, R.color.cloud_gray)

        val array = context.obtainStyledAttributes(attrs, R.styleable.cloud_CircleBar)
        mBarColor =
            array.getColor(
                R.styleable.cloud_CircleBar_cb_bar_color,
                ContextCompat.getColor(context, R.color.cloud_blue)
            )
        // getDimension returns pixels already scaled from the unit in XML; the value is truncated
        // to Int, and the 4f fallback is taken as pixels.
        mStrokeWidth = array.getDimension(R.styleable.cloud_CircleBar_cb_stroke_width, 4f).toInt()
        array.recycle()
        mInterestPaint.color = mBarColor

        // The background arc uses the attribute width as is, while the progress arc adds dp2px of
        // 4, so the progress always draws thicker than the track.
        mTotalPaint.strokeWidth = mStrokeWidth.toFloat()
        mInterestPaint.strokeWidth = mStrokeWidth + dp2px(context, 4).toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 设置渲染区域
        mPadding = w / 10
        mWhitePadding  = w /5
        mRectF = RectF(mPadding.toFloat(), mPadding.toFloat(), w - mPadding.toFloat(), w - mPadding.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        /**
         * 绘制底弧
         * */
        canvas.drawArc(mRectF, -225f, 272f,false, mTotalPaint)
        /**
         * 绘制完成弧
         * */
        canvas.drawArc(mRectF, -225f, mInterestAngle, false, mInterestPaint)
    }

    /**
     * 按百分比给View设置完成的角度
     *
     * @param angle
     */
    fun setAngle(angle: Int) {
        // Zero or negative input returns at once, with no animation and no redraw.
        if (angle <=0) {
            return
        }
        else if (angle == 0) {
            invalidate()
            return
        }
        // The percentage is scaled onto 275 degrees and not clamped: 50 gives 137.5f, 100 gives
        // 275f and 200 gives 550f.
        startAnimation((275f * (angle.toDouble() / 100)).toFloat())
    }

    /**
     * 对View进行动画渲染
     */
    private fun startAnimation(targetAngle: Float) {
        // Each call animates from 0 to targetAngle over 1 s, not from the currently drawn angle.
        val valueAnimator = ValueAnimator.ofFloat(0f, targetAngle)
        valueAnimator.duration = 1000
        // Each frame stores the animated value and invalidates, so onDraw picks up the new sweep
        // on the next pass.
        valueAnimator.addUpdateListener {
            mInterestAngle = it.animatedValue as Float
            invalidate()
        }
        valueAnimator.start()
    }
}
