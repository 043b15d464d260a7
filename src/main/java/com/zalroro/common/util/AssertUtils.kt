/*
 * Debug checks. assertVisible throws IllegalStateException via check when the view isn't VISIBLE.
 */
package com.zalroro.common.util

import android.view.View
import config.AppState

/**
 * 调试断言
 */
object AssertUtils {
    fun assertVisible(view: View) {
        check(view.visibility == View.VISIBLE) { "view not visible: $view" }
    }
}

/** 不该出现的异常：调试包里抛出，正式包里只打日志 */
fun assertNoError(e: Throwable) {
    if (AppState.isDebug) throw AssertionError(e)
    // The non-debug path only logs, and only if DebugLog is on.
    DebugLog.e("assertNoError: $e")
}
