package com.zalroro.common.bean

/** 态度卡 */
data class AttitudeBean(
    val id: Int = 0,
    val title: String? = null,
    val options: List<String> = emptyList(),
    var select_index: Int = -1,
)
