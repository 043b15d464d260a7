/*
 * Counts reading and listening seconds. Each tick adds one to the session count, the current-book
 * count and a persisted total. It counts only while the reading view is attached and visible, or
 * while the player reports listening.
 */
package com.zalroro.common.util

import android.view.View
import com.zallario.base.utils.SpUtils

/**
 * 阅读、听书时长（秒）。TimerLoop 每秒调用一次 tick：阅读页在前台或正在听书时计时
 */
object TimeMemory {
    private const val KEY_TOTAL = "key_total_watch_time"

    /** 阅读页（ReadView），离开阅读页时置空 */
    var readProxy: View? = null

    /** 听书播放器 */
    var listenProxy: ListenProxy? = null

    interface ListenProxy {
        val isListening: Boolean
        val listenBookId: String?
    }

    /** 累计时长，存在本地 */
    val totalWatchTime: Long
        get() = SpUtils.getLong(KEY_TOTAL)

    /** 本次启动以来的时长 */
    var watchTimeSession = 0L
        private set

    /** 从 startWatch 起当前这本书的时长 */
    var currentBookWatchTime = 0L
        private set

    /**
     * The part of currentBookWatchTime already handed out by reportCurrentBook.
     */
    private var reportedBookTime = 0L

    /** 开始记一本书的时长，从零算起 */
    fun startWatch(bookId: String) {
        currentBookWatchTime = 0
        reportedBookTime = 0
    }

    /** 上次上报以来当前这本书的时长，并记为已上报 */
    fun reportCurrentBook(): Long =
        (currentBookWatchTime - reportedBookTime).also { reportedBookTime = currentBookWatchTime }

    fun tick() {
        val reading = readProxy?.let { it.isAttachedToWindow && it.windowVisibility == View.VISIBLE } == true
        // Example: with the view detached and the player idle, nothing counts. After 30 counted
        // ticks since startWatch, reportCurrentBook returns 30, and an immediate second call
        // returns 0.
        if (!reading && listenProxy?.isListening != true) return
        watchTimeSession++
        currentBookWatchTime++
        SpUtils.putLong(KEY_TOTAL, totalWatchTime + 1)
    }
}
