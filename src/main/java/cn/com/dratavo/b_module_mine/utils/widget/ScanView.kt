/*
 * Draws a ripple of circles that grow from the centre and fade out. start runs mCreateCircle,
 * which adds a Circle every mSpeed ms while running. Each Circle derives its radius and alpha from
 * its age, so onDraw draws the live ones, drops those older than mDuration and redraws every 10 ms
 * while any remain. stop ends circle creation but lets existing circles finish, whereas
 * stopImmediately clears them at once. setInterpolator must be called before the first draw, since
 * mInterpolator has no default.
 */
package cn.com.dratavo.b_module_mine.utils.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

class ScanView : View {
    private var mInitialRadius = 0f
    private var mDuration = 2000.toLong()
    private var mSpeed = 1000
    private var mMaxRadius = 0f
    private var mMaxRadiusSet = false
    private var mMaxRadiusRate = 1.0f
    private var mRadiusPercent = 1.7f
    private lateinit var mInterpolator: Interpolator
    private var mLastCreateTime: Long = 0
    private var mIsRunning = false
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mCircleList = ArrayList<Circle>()

    constructor(
        context: Context, attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setStyle(style: Paint.Style?) {
        mPaint.style = style
    }

    /**
     * Unless setMaxRadius was called, the largest radius is the smaller side times mMaxRadiusRate
     * divided by 1.7: a 340 by 400 view gives 340 × 1.0 / 1.7 = 200 px. A rate set after layout
     * only applies at the next size change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (!mMaxRadiusSet) {
            mMaxRadius = w.coerceAtMost(h) * mMaxRadiusRate / mRadiusPercent
        }
    }

    fun setMaxRadiusRate(rate: Float) {
        mMaxRadiusRate = rate
    }

    fun setColor(color: Int) {
        mPaint.color = color
    }

    fun start() {
        if (!mIsRunning) {
            mIsRunning = true
            // Runs the first creation at once rather than waiting one period.
            mCreateCircle.run()
        }
    }

    fun stop() {
        mIsRunning = false
    }

    fun stopImmediately() {
        mIsRunning = false
        mCircleList.clear()
        invalidate()
    }

    protected override fun onDraw(canvas: Canvas) {
        val circleIterator = mCircleList.iterator()
        while (circleIterator.hasNext()) {
            val circle = circleIterator.next()
            val radius = circle.currentRadius
            // A circle's age against mDuration decides whether it is drawn or dropped; removing
            // through the iterator avoids a ConcurrentModificationException.
            if (System.currentTimeMillis() - circle.mCreateTime < mDuration) {
                mPaint.alpha = circle.alpha.toInt()
                canvas.drawCircle(
                    /* cx = */ (width / 2).toFloat(), /* cy = */
                    (height / 2).toFloat(), /* radius = */
                    radius,  /* paint = */
                    mPaint
                )
            } else {
                circleIterator.remove()
            }
        }
        if (!mCircleList.isEmpty()) {
            // Keeps redrawing while circles remain, even after stop, so the last rings finish
            // growing and fading.
            postInvalidateDelayed(10)
        }
    }

    fun setInitialRadius(radius: Float) {
        mInitialRadius = radius
    }

    fun setDuration(duration: Long) {
        mDuration = duration
    }

    fun setMaxRadius(maxRadius: Float) {
        mMaxRadius = maxRadius
        mMaxRadiusSet = true
    }

    fun setSpeed(speed: Int) {
        mSpeed = speed
    }

    private val mCreateCircle: Runnable = object : Runnable {
        override fun run() {
            if (mIsRunning) {
                newCircle()
                this@ScanView.postDelayed(this, mSpeed.toLong())
            }
        }
    }

    private fun newCircle() {
        val currentTime = System.currentTimeMillis()
        // Skips creation if a circle was made less than mSpeed ms ago, so a second posted chain,
        // such as one left by stop followed quickly by start, cannot double the rate.
        if (currentTime - mLastCreateTime < mSpeed) {
            return
        }
        val circle = Circle()
        mCircleList.add(circle)
        invalidate()
        mLastCreateTime = currentTime
    }

    fun setInterpolator(interpolator: Interpolator?) {
        mInterpolator = interpolator ?: LinearInterpolator()
    }

    inner class Circle {
        val mCreateTime: Long
        val currentRadius: Float
            get() {
                val currentTime = System.currentTimeMillis()
                // Fraction of mDuration elapsed; onDraw drops the circle before this reaches 1.
                val percent = (currentTime - mCreateTime) * 1.0f / mDuration
                return mInitialRadius +
                        mInterpolator.getInterpolation(percent) * (mMaxRadius - mInitialRadius)
            }

        val alpha: Float
            get() {
                // Alpha follows the radius fraction, so the interpolator is applied twice. Example
                // with a linear interpolator, 2000 ms duration and radii 0 to 200: at 500 ms the
                // radius is 50 and alpha is 255 − 0.25 × 255 = 191.25, drawn as 191.
                val percent = (currentRadius - mInitialRadius) / (mMaxRadius - mInitialRadius)
                return 255f - mInterpolator.getInterpolation(percent) * 255f
            }

        init {
            mCreateTime = System.currentTimeMillis()
        }
    }
}
