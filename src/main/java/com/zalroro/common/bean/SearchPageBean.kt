package com.zalroro.common.bean

/** 热搜分页列表 */
data class SearchPageBean<T>(
    val list: List<T>? = null,
    val page: Int = 0,
    val has_more: Int = 0,
)
