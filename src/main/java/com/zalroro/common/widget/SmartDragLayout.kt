/*
 * A FrameLayout panel that takes over downward drags once its content can't scroll further up. It
 * follows the finger with translationY. On release it either calls onDragClose or animates back to
 * 0.
 */
package com.zalroro.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * 可下拉关闭的底部面板：向下拖动内容，超过高度的 1/4 松手时回调 onDragClose，否则弹回
 */
class SmartDragLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var onDragClose: (() -> Unit)? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var downX = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = ev.rawX; downY = ev.rawY }
            // 向下拖且内容已在顶部时由面板接管
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.rawY - downY
                // Only a drag beyond the touch slop that is more vertical than horizontal is
                // taken.
                return dy > touchSlop && dy > abs(ev.rawX - downX) && !canChildScrollUp()
            }
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Movement above the down point is clamped to 0, so the panel never rises past its resting
        // place.
        val dy = (ev.rawY - downY).coerceAtLeast(0f)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> translationY = dy
            // Example: a height of 800 gives a threshold of 200. Releasing at dy 250 closes the
            // panel; dy 150 springs it back.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                if (dy > height / 4f) onDragClose?.invoke() else animate().translationY(0f).start()
        }
        return true
    }

    private fun canChildScrollUp(): Boolean {
        // Recurses through all descendants. Any one that can still scroll up keeps the drag with
        // the children.
        fun android.view.View.scrolls(): Boolean =
            canScrollVertically(-1) || (this is android.view.ViewGroup && (0 until childCount).any { getChildAt(it).scrolls() })
        return scrolls()
    }
}
