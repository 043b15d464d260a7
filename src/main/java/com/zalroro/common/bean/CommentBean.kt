package com.zalroro.common.bean

/** 评论 */
data class CommentBean(
    val id: String = "",
    val nickname: String? = null,
    val headimage: String? = null,
    val content: String = "",
    var like_count: Int = 0,
    /** 1 已赞，2 已踩，0 无 */
    var like_status: Int = 0,
    val create_time: String? = null,
)
