/*
 * Holds a single total_read_time value, which defaults to 0 when built without arguments.
 */
package com.zalroro.common.bean

data class AddHistoryRepBean(val total_read_time: Long = 0)
