/*
 * Every touch goes to a scale detector and a gesture detector and is always consumed. Pinches and
 * drags build up in one zoom matrix while scale tracks its total factor. applyZoom then rebuilds
 * the shown matrix from a fit-center base for the current sizes, and taps and long presses are
 * forwarded to the view's click listeners.
 */
package com.zallario.ui.imageview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * 可双指缩放（1～4 倍）、拖动的图片，双击还原；单击、长按交给 click / long click 监听
 */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val zoom = Matrix()
    private var scale = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The total is clamped, not the step: at scale 3.5 with a pinch factor of 1.5, the
            // total of 5.25 is cut to 4, so the applied step is 4 / 3.5 ≈ 1.14.
            val factor = (scale * detector.scaleFactor).coerceIn(1f, 4f) / scale
            scale *= factor
            zoom.postScale(factor, factor, detector.focusX, detector.focusY)
            applyZoom()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            // Panning works only when zoomed in. dx and dy are the distance scrolled since the
            // last event, so negating them moves the image with the finger.
            if (scale > 1f) zoom.postTranslate(-dx, -dy).also { applyZoom() }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            zoom.reset()
            scale = 1f
            applyZoom()
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent) = performClick()

        override fun onLongPress(e: MotionEvent) {
            performLongClick()
        }
    })

    /** 缩放矩阵叠加在 fitCenter 的基础矩阵上 */
    private fun applyZoom() {
        val d = drawable ?: return
        val base = Matrix().apply {
            setRectToRect(
                android.graphics.RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
                android.graphics.RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER
            )
            // postConcat applies zoom after the fit, so zoom acts in view coordinates, the same
            // space as the detector's focus point.
            postConcat(zoom)
        }
        scaleType = ScaleType.MATRIX
        imageMatrix = base
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }
}
