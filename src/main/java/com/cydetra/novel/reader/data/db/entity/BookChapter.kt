package com.cydetra.novel.reader.data.db.entity

/**
 * 书的一章；index 即它在 ReadBook.bookChapterList 中的位置
 */
data class BookChapter(
    val title: String = "",
    val chapterId: Long = 0,
    val novelId: Long = 0,
    val index: Int = 0,
)
