package com.zalroro.common.bean

/** 角色卡 */
data class BookRoleBean(
    val id: String = "",
    val name: String = "",
    val avatar: String? = null,
    val intro: String? = null,
    var like_count: Int = 0,
    var like_status: Int = 0,
)
