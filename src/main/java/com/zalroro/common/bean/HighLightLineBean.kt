package com.zalroro.common.bean

/** 高亮句 */
data class HighLightLineBean(
    val id: String = "",
    val content: String = "",
    val audio_url: String = "",
    var like_count: Int = 0,
    var like_status: Int = 0,
)
