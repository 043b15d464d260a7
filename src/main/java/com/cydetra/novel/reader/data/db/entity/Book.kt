package com.cydetra.novel.reader.data.db.entity

/**
 * 本地阅读记录：读到哪一章哪个位置
 */
data class Book(
    val bookId: Long = 0,
    val userId: String? = null,
    var durChapterIndex: Int = 0,
    var durChapterId: Long = 0,
    var durChapterPos: Int = 0,
    var durChapterRealPos: Int = 0,
    var lastListen: Boolean = false,
    val totalChapterNum: Int = 0,
    /** 在书架上 */
    var isSelf: Boolean = false,
    /** 连载状态，如“已完结” */
    val novelProcessName: String? = null,
)
