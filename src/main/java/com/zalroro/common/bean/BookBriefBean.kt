package com.zalroro.common.bean

/** 书籍简介：两段 */
data class BookBriefBean(
    val content: String? = null,
    val content_1: String? = null,
)
