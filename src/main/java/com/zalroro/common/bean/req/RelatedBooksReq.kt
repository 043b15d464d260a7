package com.zalroro.common.bean.req

/** 相似推荐请求 */
data class RelatedBooksReq(
    val book_id: String = "",
    val page: Int = 0,
)
