/*
 * Holds a laid-out chapter as an ordered list of pages and converts between page indexes and two
 * kinds of offset. getReadLength and getPageIndexByCharIndex are inverses over the same per-page
 * sums, so a saved position maps back to the page it was taken from.
 */
package com.cydetra.novel.reader.page.entities

import com.zalroro.common.bean.ChapterInfoBean

/**
 * 排好版的一章。阅读位置（durChapterPos）按页计：每页至少占 1，空文字的页（封面、广告、卡片）也能定位；
 * 真实位置（durChapterRealPos）只数正文字符
 */
data class TextChapter(
    val position: Int,
    val title: String,
    val bookUrl: String,
    val pages: ArrayList<TextPage>,
    val chapterSize: Int,
    val errorCode: Int = 0,
    var hasChapterEnd: Boolean = false,
    val isError: Boolean = false,
    val errorMessage: String? = null,
) {
    var chapterInfoBean: ChapterInfoBean? = null

    val pageSize: Int get() = pages.size

    /** 整章正文，各页 text 首尾相接 */
    val content: String get() = pages.joinToString("") { it.text }

    val lastReadLength: Int get() = getReadLength(pages.lastIndex)
    val lastReadRealLength: Int get() = getReadRealLength(pages.lastIndex)

    fun getPage(index: Int): TextPage? = pages.getOrNull(index)

    /** 第 pageIndex 页开始处的阅读位置 */
    fun getReadLength(pageIndex: Int): Int = pages.take(pageIndex.coerceAtLeast(0)).sumOf { it.text.length.coerceAtLeast(1) }

    /** 第 pageIndex 页之前的正文字数 */
    fun getReadRealLength(pageIndex: Int): Int = pages.take(pageIndex.coerceAtLeast(0)).sumOf { it.text.length }

    /**
     * 位置所在的页；isRealPos 为 true 时 charIndex 是 content 中的字符下标
     */
    fun getPageIndexByCharIndex(charIndex: Int, isRealPos: Boolean = false): Int {
        var length = 0
        pages.forEachIndexed { index, page ->
            length += if (isRealPos) page.text.length else page.text.length.coerceAtLeast(1)
            // Returns the first page whose running total passes charIndex. With text lengths 100,
            // 0 and 50, charIndex 100 gives page 1 for read positions (100+1) but page 2 for real
            // positions.
            if (length > charIndex) return index
        }
        // Positions past the end land on the last page, and an empty page list gives 0.
        return pages.lastIndex.coerceAtLeast(0)
    }

    fun getPageByReadPos(readPos: Int): TextPage? = getPage(getPageIndexByCharIndex(readPos))

    /** 下一页开始处的位置；已是末页时不变 */
    fun getNextPageLength(pos: Int): Int = getReadLength((getPageIndexByCharIndex(pos) + 1).coerceAtMost(pages.lastIndex))

    /** 段落（segmentId）首行所在页的页码，给 skipToPage 用 */
    fun getDurChapterPosBySegmentId(segmentId: Int): Int =
        pages.indexOfFirst { page -> page.textLines.any { it.segmentId == segmentId && it.text.isNotEmpty() } }.coerceAtLeast(0)
}
