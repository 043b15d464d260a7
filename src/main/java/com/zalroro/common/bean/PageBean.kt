package com.zalroro.common.bean

/** 分页列表 */
data class PageBean<T>(
    val list: List<T>? = null,
    val page: Int = 0,
    val total: Int = 0,
    val has_more: Int = 0,
)
