/*
 * Posts and cancels delayed runnables on the main looper through one shared handler.
 */
package com.zallario.base.utils

import android.os.Handler
import android.os.Looper

/**
 * 主线程延时任务
 */
object MainHandler {
    private val handler = Handler(Looper.getMainLooper())

    fun postDelay(delayMillis: Long, runnable: Runnable) {
        handler.postDelayed(runnable, delayMillis)
    }

    /**
     * Needs the same runnable instance that was posted.
     */
    fun remove(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}
