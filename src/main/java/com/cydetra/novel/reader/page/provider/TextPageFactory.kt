/*
 * Resolves pages relative to ReadBook's current chapter and page, walking into neighbouring
 * chapters when an offset runs past a chapter's ends. It also moves the current page forward or
 * back. ReadBook holds all the state; this class only reads it and calls its setters.
 */
package com.cydetra.novel.reader.page.provider

import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.page.entities.TextChapter
import com.cydetra.novel.reader.page.entities.TextPage

/**
 * 由 ReadBook 的上一章、本章、下一章给出当前页及前后几页。
 * 章节未排好时给 isLoading 的占位页；出错的章节给一页错误页（101），全书最后一页之后是书尾页（2）
 */
class TextPageFactory {

    fun hasPrev(): Boolean = with(ReadBook) { durChapterIndex > 0 || durPageIndex > 0 }

    fun hasNext(): Boolean = with(ReadBook) {
        durChapterIndex < chapterSize - 1 || curTextChapter.let { it != null && durPageIndex < it.pageSize - 1 }
    }

    fun moveToNext(upContent: Boolean): Boolean {
        val chapter = ReadBook.curTextChapter ?: return false
        if (!hasNext()) return false
        // On the last page, moves to the next chapter. Otherwise it steps one page and lets the
        // callback redraw without resetting the page offset.
        if (ReadBook.durPageIndex >= chapter.pageSize - 1) {
            ReadBook.moveToNextChapter(upContent)
        } else {
            ReadBook.setPageIndex(ReadBook.durPageIndex + 1)
            if (upContent) ReadBook.callBack?.upContent(resetPageOffset = false)
        }
        return true
    }

    fun moveToPrev(upContent: Boolean): Boolean {
        if (ReadBook.curTextChapter == null || !hasPrev()) return false
        if (ReadBook.durPageIndex <= 0) {
            ReadBook.moveToPrevChapter(upContent)
        } else {
            ReadBook.setPageIndex(ReadBook.durPageIndex - 1)
            if (upContent) ReadBook.callBack?.upContent(resetPageOffset = false)
        }
        return true
    }

    val curPage: TextPage get() = page(0)
    val prevPage: TextPage get() = page(-1)
    val nextPage: TextPage get() = page(1)
    val nextPlusPage: TextPage get() = page(2)
    val nextPlusPlusPage: TextPage get() = page(3)

    private fun pages(chapter: TextChapter): List<TextPage> = chapter.pages.ifEmpty {
        // A chapter with no pages still yields one error page, so navigation has something to stop
        // on.
        listOf(TextPage(text = chapter.errorMessage ?: "", title = chapter.title, pageStyle = 101, chapterIndex = chapter.position))
    }

    /** 相对当前页第 offset 页，可跨到前后章 */
    private fun page(offset: Int): TextPage {
        val book = ReadBook
        // While ReadBook has a message, only the current slot shows it and the other slots show
        // loading.
        book.msg?.let { return if (offset == 0) TextPage(text = it, chapterIndex = book.durChapterIndex).format() else TextPage(isLoading = true) }
        if (book.chapterSize == 0) return TextPage(isLoading = true)
        var chapterIndex = book.durChapterIndex
        // Without a current chapter, the walk starts at page 0.
        var index = (if (book.curTextChapter == null) 0 else book.durPageIndex) + offset
        var lastSize = 0
        var stepBack = false
        while (true) {
            if (chapterIndex < 0) return TextPage(chapterIndex = -1)
            // Going past the final chapter gives the book-end page, indexed by the page count of
            // the last chapter walked.
            if (chapterIndex >= book.chapterSize) return TextPage(index = lastSize, pageStyle = 2, chapterIndex = book.chapterSize - 1)
            val pages = book.textChapter(chapterIndex - book.durChapterIndex)?.let { pages(it) }
                ?: return TextPage(title = book.bookChapterList.getOrNull(chapterIndex)?.title ?: "", chapterIndex = chapterIndex, isLoading = true)
            // After a step back, the negative index counts from the end of the earlier chapter:
            // index -1 in a four-page chapter becomes page 3.
            if (stepBack) index += pages.size
            stepBack = false
            when {
                index < 0 -> { chapterIndex--; stepBack = true }
                // Runs forward into the next chapter: from page 4 of a five-page chapter, offset 2
                // gives index 6, which becomes page 1 of the next chapter.
                index >= pages.size -> { index -= pages.size; lastSize = pages.size; chapterIndex++ }
                else -> return pages[index]
            }
        }
    }
}
