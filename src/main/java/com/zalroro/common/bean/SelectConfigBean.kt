package com.zalroro.common.bean

/** 完结状态、字数筛选项 */
data class SelectConfigBean(
    val list: List<SelectOptionBean> = emptyList(),
    val search_field: String = "",
    val title: String = "",
)

/**
 * isSelected is var so a choice can be flipped on the option itself, without copying the list.
 */
data class SelectOptionBean(
    val opt: Int = 0,
    val text: String = "",
    var isSelected: Boolean = false,
)
