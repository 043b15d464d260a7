/*
 * Immutable titled group of theme items, plus a type, a limit and a search field value.
 */
package com.zalroro.common.bean

data class ThemeListBean(
    val list: List<ThemeItem>,
    val multiple_limit: Int,
    val search_field: String,
    val title: String,
    val type: Int
)
