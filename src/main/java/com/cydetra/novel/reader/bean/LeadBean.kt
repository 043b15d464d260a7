package com.cydetra.novel.reader.bean

/** 主角 */
data class LeadBean(
    val name: String? = null,
    val avatar: String? = null,
    val intro: String? = null,
)
