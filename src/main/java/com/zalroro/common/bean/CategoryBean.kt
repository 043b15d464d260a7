/*
 * Holds the filter sections and the book list for one category page response.
 */
package com.zalroro.common.bean

/** 分类页：筛选项与书单 */
data class CategoryBean(
    val category: CategoryFilterBean = CategoryFilterBean(),
    val is_finished: SelectConfigBean? = null,
    val words_range: SelectConfigBean? = null,
    val book_list: List<BookBean>? = null,
    val is_view_god: Int = 0,
)

/**
 * Groups the theme filter with the three label filters; each is null when not sent.
 */
data class CategoryFilterBean(
    val theme_list: ThemeListBean? = null,
    val plot_list: LabelListBean? = null,
    val style_list: LabelListBean? = null,
    val role_list: LabelListBean? = null,
)
