package com.cydetra.novel.reader.bean

/** 书籍标签，type 为 tag_a、tag_b 或 sub_theme */
data class Tag(
    val text: String = "",
    val type: String? = null,
)
