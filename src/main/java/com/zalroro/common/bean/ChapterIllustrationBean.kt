package com.zalroro.common.bean

/** 章节插图 */
data class ChapterIllustrationBean(
    val id: Int = 0,
    val url: String? = null,
    val desc: String? = null,
    var like_count: Int = 0,
    var like_status: Int = 0,
    var comment_count: Int = 0,
)
