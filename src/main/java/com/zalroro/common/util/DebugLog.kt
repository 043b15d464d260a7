/*
 * Android logging wrappers at debug, info, warn and error levels. All of them are silent unless
 * isDebug is true.
 */
package com.zalroro.common.util

import android.util.Log
import config.AppState

/**
 * 调试日志：isDebug 为唯一开关，关闭时什么也不输出
 */
object DebugLog {
    private const val TAG = "DebugLog"

    /**
     * Starts from AppState.isDebug but is a var, so it can be switched at runtime.
     */
    var isDebug = AppState.isDebug

    fun log(msg: String) = log(TAG, msg)

    fun log(tag: String, msg: String) {
        if (isDebug) Log.d(tag, msg)
    }

    fun print(tag: String, msg: String) {
        if (isDebug) Log.i(tag, msg)
    }

    fun logw(msg: String) {
        if (isDebug) Log.w(TAG, msg)
    }

    fun e(msg: String) {
        if (isDebug) Log.e(TAG, msg)
    }
}
