package com.zalroro.common.bean

/** 章末推荐书单 */
data class ChapterEndBookListBean(
    val title: String? = null,
    val list: List<BookBean> = emptyList(),
)
