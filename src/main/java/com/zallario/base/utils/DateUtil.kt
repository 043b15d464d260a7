/*
 * Formats the current day as year-month-day with a China locale.
 */
package com.zallario.base.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /** 当天日期，如 2024-01-31 */
    fun getTodayDateString(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
}
