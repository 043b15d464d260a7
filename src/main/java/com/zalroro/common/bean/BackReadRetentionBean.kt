package com.zalroro.common.bean

/** 退出阅读挽留 */
data class BackReadRetentionBean(
    val title: String? = null,
    val list: List<BookBean> = emptyList(),
)
