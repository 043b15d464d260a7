package com.zalroro.common.bean

/** 段评数 */
data class ParagraphCommentCountBean(val count: Int = 0)
