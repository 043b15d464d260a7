package com.zalroro.common.bean

/** 章节速读 */
data class ChapterIntroBean(
    val chapter_id: String? = null,
    val title: String? = null,
    val content: String? = null,
)
