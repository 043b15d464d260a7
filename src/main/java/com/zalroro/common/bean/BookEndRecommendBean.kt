package com.zalroro.common.bean

/** 书尾推荐 */
data class BookEndRecommendBean(
    val title: String? = null,
    val list: List<BookBean> = emptyList(),
    val has_more: Int = 0,
)
