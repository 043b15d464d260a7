package com.zalroro.common.bean

/** 章节信息 */
data class ChapterItemBean(
    val id: String = "",
    val grade: Int = 1,
    val order_index: String? = null,
)
