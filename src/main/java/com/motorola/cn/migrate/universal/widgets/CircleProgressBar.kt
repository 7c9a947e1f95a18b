/*
 * Draws a square ring-style progress indicator: a full ring in the inner paint, with an arc in the
 * outer paint on top of it. The arc starts at the top and sweeps currentStep/maxStep of the full
 * circle. Border width, both colors, the max step and the current step come from XML attributes
 * when the view is built. setCurrentStep redraws at once. setMaxStep only stores the value, so it
 * shows on the next draw.
 */
package com.motorola.cn.migrate.universal.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.motorola.cn.migrate.universal.R

class CircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    /**
     * Stroke width for both paints, in pixels; it also sets how far the ring is inset from the
     * view edge.
     */
    private val mBorderWidth: Int
    private val mOuterColor: Int
    private val mInnerColor: Int
    private var mMaxStep: Long = 0
    private var mCurrentStep: Long = 0

    private val mInnerPaint: Paint
    private val mOuterPaint: Paint
    private val rectF: RectF

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar)
        mBorderWidth = array.getDimension(R.styleable.CircleProgressBar_border_width, 20f).toInt()
        mOuterColor = array.getColor(R.styleable.CircleProgressBar_outer_color, Color.BLACK)
        mInnerColor = array.getInteger(R.styleable.CircleProgressBar_inner_color, Color.WHITE)
        mMaxStep = array.getInteger(R.styleable.CircleProgressBar_max_step, 10000).toLong()
        mCurrentStep = array.getInteger(R.styleable.CircleProgressBar_current_step, 0).toLong()
        array.recycle()
        // inner paint setting
        mInnerPaint = Paint()
        mInnerPaint.setStyle(Paint.Style.STROKE)
        mInnerPaint.isAntiAlias = true
        mInnerPaint.setColor(mInnerColor)
        mInnerPaint.setStrokeWidth(mBorderWidth.toFloat())
        mInnerPaint.setStrokeCap(Paint.Cap.ROUND)
        // outer paint setting
        mOuterPaint = Paint()
        mOuterPaint.setStyle(Paint.Style.STROKE)
        mOuterPaint.isAntiAlias = true
        mOuterPaint.setColor(mOuterColor)
        mOuterPaint.setStrokeWidth(mBorderWidth.toFloat())
        mOuterPaint.setStrokeCap(Paint.Cap.ROUND)

        rectF = RectF()
    }

    // Set steps with real-time updating
    fun setCurrentStep(currentStep: Long) {
        mCurrentStep = currentStep
        invalidate()
    }

    // Set max steps for calculating rate.
    // The percentage progress is currentStep/maxStep.
    fun setMaxStep(maxStep: Long) {
        // There is no invalidate here, so the new maximum appears only when something else
        // triggers a redraw, such as setCurrentStep.
        mMaxStep = maxStep
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width =
            MeasureSpec.getSize(widthMeasureSpec)
        val height =
            MeasureSpec.getSize(heightMeasureSpec)
        // The layout's width and height as same
        setMeasuredDimension(if (width > height) height else width, if (width > height) height else width)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = width / 2
        // The rectangle is inset by half the stroke so the stroke, which is centred on the rect
        // edge, fits inside the view. For example, with width 200 and border 20: radius 100,
        // circleWidth 90, rect 10..190, and the stroke covers 0..200.
        val circleWidth = (width - mBorderWidth) / 2
        // Draw inner circle.
        rectF.set(
            (mBorderWidth / 2).toFloat(),
            (mBorderWidth / 2).toFloat(),
            (radius + circleWidth).toFloat(),
            (radius + circleWidth).toFloat(),
        )
        // 270 degrees is the 12 o'clock position; a sweep of 360 with no centre line draws the
        // whole background ring.
        canvas.drawArc(rectF, 270f, 360f, false, mInnerPaint)
        // Skipping the progress arc when the max is zero avoids dividing by zero.
        if (mMaxStep == 0L) {
            return
        }
        // Calculate the percentage of progress.

        val mAngle =
            mCurrentStep.toFloat() / mMaxStep.toFloat()

        // Draw outer arc sweeping mAngle of the full circle.
        canvas.drawArc(rectF, 270f, 360 * mAngle, false, mOuterPaint)

    }
}
