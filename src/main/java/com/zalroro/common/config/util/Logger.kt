/*
 * Debug logging under the "ConfigManager" tag, silent when DebugLog is off.
 */
package com.zalroro.common.config.util

import com.zalroro.common.util.DebugLog

object Logger {
    fun log(msg: String) = DebugLog.log("ConfigManager", msg)
}
