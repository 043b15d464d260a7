package com.zalroro.common.bean

/** 章节正文，content 为 HTML 段落 */
data class ChapterContentBean(
    val chapter_id: Long = 0,
    val book_id: Long = 0,
    val title: String = "",
    val content: String = "",
)
