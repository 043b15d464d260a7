/*
 * Reads and writes chapter text as plain files named by chapter id. The book argument is not part
 * of the path.
 */
package com.cydetra.novel.reader.utils

import com.cydetra.novel.reader.bean.Chapter
import com.cydetra.novel.reader.data.db.entity.Book
import com.cydetra.novel.reader.data.db.entity.BookChapter
import splitties.init.appCtx
import java.io.File

/**
 * 章节正文的本地缓存，一章一个文件，以章节 id 命名
 */
object BookHelp {
    /**
     * Recreates the directory on every access, so callers never find it missing.
     */
    private val cacheDir get() = File(appCtx.filesDir, "book_cache").apply { mkdirs() }

    fun getContent(book: Book, chapter: BookChapter): String? =
        File(cacheDir, chapter.chapterId.toString()).takeIf { it.exists() }?.readText()

    fun saveContent(book: Book, chapter: BookChapter, content: String) =
        File(cacheDir, chapter.chapterId.toString()).writeText(content)

    /** 目录里是否有已缓存的章节 */
    fun hasBookCache(chapters: List<Chapter>?): Boolean = chapters?.any { File(cacheDir, it.id).exists() } == true
}
