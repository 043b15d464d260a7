package com.cydetra.novel.reader.bean

/** 目录中的章节 */
data class Chapter(
    val id: String = "",
    val name: String? = null,
    /** 2 表示付费/精品章 */
    val grade: Int? = 1,
    val order_index: Int = 0,
)
