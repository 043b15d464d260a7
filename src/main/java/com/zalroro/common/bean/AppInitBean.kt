/*
 * Startup response carrying server_time, which is 0 when built without arguments.
 */
package com.zalroro.common.bean

data class AppInitBean(
    val server_time: Long = 0,
)
