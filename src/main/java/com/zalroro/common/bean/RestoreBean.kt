package com.zalroro.common.bean

/** 广告点击还原 */
data class RestoreBean(
    val user_id: String = "",
    val validRestoreInfo: Any? = null,
    val need_user_gender: Int = 0,
    val book_info: BookBean? = null,
    val chapter_info: ChapterItemBean? = null,
)
