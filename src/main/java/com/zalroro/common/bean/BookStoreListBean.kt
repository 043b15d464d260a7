package com.zalroro.common.bean

/** 书城书单 */
data class BookStoreListBean(
    val list: List<BookBean> = emptyList(),
    val has_more: Int = 0,
    /** 1 表示有严选推荐 */
    val has_recommend_v2: Int = 0,
)
