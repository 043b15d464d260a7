/*
 * Report response holding a single count, 0 by default.
 */
package com.zalroro.common.bean

data class EventReportBean(val count: Int = 0)
