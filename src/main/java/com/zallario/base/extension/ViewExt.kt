/*
 * Click helper that drops clicks arriving within 500 ms of the last accepted one.
 */
package com.zallario.base.extension

import android.view.View

private const val CLICK_INTERVAL = 500L

/**
 * 点击事件，500 毫秒内的重复点击被忽略
 */
fun View.click(action: (View) -> Unit) {
    // Each click() call gets its own timer.
    var lastClick = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClick >= CLICK_INTERVAL) {
            lastClick = now
            action(it)
        }
    }
}
