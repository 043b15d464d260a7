/*
 * Forwards a click to onSingleClick only when 500 ms or more have passed since this instance's
 * last accepted click.
 */
package com.cydetra.novel.reader.utils

import android.view.View

/**
 * 点击监听，500 毫秒内的重复点击被丢弃
 */
abstract class SingleClickListener : View.OnClickListener {
    private var lastClick = 0L

    abstract fun onSingleClick(view: View?)

    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        if (now - lastClick >= 500) {
            lastClick = now
            onSingleClick(v)
        }
    }
}
