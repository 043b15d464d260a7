package com.zalroro.common.bean

/** 章末推荐出现条件：当前章序号、本次阅读时长、两次间隔 */
data class ChapterEndRecConfigBean(
    val cur_chapter: Int = 0,
    val read_time: Long = 0,
    val exp_space: Long = 0,
)
