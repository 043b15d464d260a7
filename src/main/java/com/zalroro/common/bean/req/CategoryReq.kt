package com.zalroro.common.bean.req

/**
 * 分类筛选请求。is_finished 小于 0 表示未选
 */
data class CategoryReq(
    var theme: String = "",
    var plot: String = "",
    var style: String = "",
    var role: String = "",
    var words_range: Int = 0,
    var is_finished: Int = -1,
    var channel: Int = 0,
    var view_god: Int = 0,
    var page: Int = 0,
    var jump_unread_book: Int = 0,
    var last_bookid: String? = null,
)
