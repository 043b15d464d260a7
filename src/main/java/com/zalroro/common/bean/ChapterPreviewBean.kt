package com.zalroro.common.bean

/** 下章精彩预告 */
data class ChapterPreviewBean(
    val id: String = "",
    val content: String? = null,
    var like_count: Int = 0,
    var like_status: Int = 0,
)
