package com.zalroro.common.bean

/** 情节、风格、角色筛选项 */
data class LabelListBean(
    val list: MutableList<PlotItem> = mutableListOf(),
    val multiple_limit: Int = 1,
    val search_field: String = "",
    val title: String = "",
    val type: Int = 0,
)
