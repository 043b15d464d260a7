/*
 * Fires a one-shot exposure callback once at least half of a view's area is on screen, checking on
 * every pre-draw pass. TrackerViewHolder owns a tracker and releases it on unbind.
 */
package com.zalroro.common.util

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 曝光监听：View 露出一半以上时回调一次 data，之后不再监听
 */
class ViewExposureTracker(private val view: View, private val data: Any) {
    private var listener: ((Any) -> Unit)? = null
    private val rect = Rect()
    private val preDraw = ViewTreeObserver.OnPreDrawListener {
        check()
        // Returning true lets the draw proceed.
        true
    }

    fun setOnViewExposureListener(listener: (data: Any) -> Unit) {
        this.listener = listener
        view.viewTreeObserver.addOnPreDrawListener(preDraw)
        check()
    }

    private fun check() {
        val area = view.width * view.height
        if (area == 0 || !view.isShown || !view.getGlobalVisibleRect(rect)) return
        // Example: a 100×200 view has area 20000. It fires once 100×100 is visible; 100×99 is not
        // enough.
        if (rect.width() * rect.height() * 2 < area) return
        val l = listener
        // Releasing before invoking makes the callback run only once, even if it triggers another
        // draw.
        release()
        l?.invoke(data)
    }

    fun release() {
        listener = null
        view.viewTreeObserver.removeOnPreDrawListener(preDraw)
    }
}

/**
 * 带曝光监听的 ViewHolder，回收时 unbind 停止监听
 */
open class TrackerViewHolder(view: View) : BaseViewHolder(view) {
    var tracker: ViewExposureTracker? = null

    fun unbind() {
        tracker?.release()
        tracker = null
    }
}
