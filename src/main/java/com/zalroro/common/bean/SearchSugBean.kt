package com.zalroro.common.bean

/** 搜索联想词 */
data class SearchSugBean(
    val book_id: String? = null,
    val text: String = "",
)
