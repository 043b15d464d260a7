/*
 * Posts a runnable to MainHandler every second; it calls TimeMemory.tick and then reschedules
 * itself.
 */
package com.zalroro.common.util

import com.zallario.base.utils.MainHandler

/**
 * 全局每秒计时，驱动 TimeMemory
 */
object TimerLoop {
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            TimeMemory.tick()
            MainHandler.postDelay(1000, this)
        }
    }

    fun startTimer() {
        // running prevents a second chain of posts, which would double the tick rate.
        if (running) return
        running = true
        MainHandler.postDelay(1000, tick)
    }

    fun stopTimer() {
        running = false
        MainHandler.remove(tick)
    }
}
