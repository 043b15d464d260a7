/*
 * Models one displayed page: its text, its laid-out lines and many per-page flags that the rest of
 * the reader sets. format lays out pages that only show a message. upPageAloudSpan and
 * removePageAloudSpan mark the characters being read aloud by setting selected on TextChar and
 * isReadAloud on TextLine. Both work on textLines, so they need the lines built first.
 */
package com.cydetra.novel.reader.page.entities

import android.text.Layout
import android.text.StaticLayout
import com.zalroro.common.bean.BookRoleBean
import com.zalroro.common.bean.ChapterEndBookListBean
import com.zalroro.common.bean.ChapterIllustrationBean
import com.zalroro.common.bean.ChapterPreviewBean
import com.cydetra.novel.reader.ext.getTextHeight
import com.cydetra.novel.reader.ext.toStringArray
import com.cydetra.novel.reader.page.provider.ChapterProvider

/**
 * 一页。pageStyle：0 正文，1 书籍信息，2 书尾，3 文中广告，4 首页广告，6 插画，7 章末推荐，
 * 12 章节预告，15 角色卡，22 章末广告，101 加载失败
 */
class TextPage(
    var index: Int = 0,
    var text: String = "",
    var title: String = "",
    var height: Float = 0f,
    val pageStyle: Int = 0,
    var chapterIndex: Int = 0,
    var chapterPreviewBean: ChapterPreviewBean? = null,
    var bookRoleBean: BookRoleBean? = null,
    var chapterEndBookListBean: ChapterEndBookListBean? = null,
    /** 章节还在加载时的占位页 */
    val isLoading: Boolean = false,
) {
    val textLines = arrayListOf<TextLine>()
    var pageSize = 0
    var chapterSize = 0
    /**
     * Set once by upLinesPosition and kept afterwards, because that method only fills a zero
     * value.
     */
    var leftLineSize = 0
    var chapterStart = false
    var chapterEnd = false
    var isWithReview = false
    var isWithNewStyleReview = false
    var reviewContent = ""
    var reviewHeight = 0f
    var hasHighLightLine = false
    var hasGodComment = false
    var godCommentSegmentId = 0
    var hasAttitude = false
    var attitudeSegmentId = 0
    var hasRareWord = false
    var rareWordSegmentId = 0
    var hasIllustration = false
    var chapterIllustrationBean: ChapterIllustrationBean? = null
    var isReport = false
    /**
     * True only for pages whose lines format built itself. Such pages are laid out again on every
     * call, so a size change is picked up.
     */
    private var formatted = false

    val lineSize: Int get() = textLines.size
    val isAdPage: Boolean get() = pageStyle == 3 || pageStyle == 4 || pageStyle == 22

    fun getLine(index: Int): TextLine = textLines[index]

    /** 左栏行数（双页时用），编号之后刷新 */
    fun upLinesPosition() {
        if (leftLineSize == 0) leftLineSize = lineSize
    }

    /**
     * 只有文字的提示页（加载中、出错）按当前尺寸排成居中的行
     */
    fun format(): TextPage {
        // Leaves alone non-text styles, empty text, an unmeasured screen and pages whose lines
        // came from elsewhere.
        if (pageStyle != 0 || text.isEmpty() || ChapterProvider.visibleWidth <= 0 || (lineSize > 0 && !formatted)) return this
        formatted = true
        textLines.clear()
        val paint = ChapterProvider.contentPaint
        val layout = StaticLayout(text, paint, ChapterProvider.visibleWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        // Starts y so the block of lines sits centred in the visible height.
        var y = (ChapterProvider.visibleHeight - layout.lineCount * paint.getTextHeight()) / 2
        for (i in 0 until layout.lineCount) {
            val line = TextLine(text = text.substring(layout.getLineStart(i), layout.getLineEnd(i)), isParagraphEnd = true)
            // Centres each line by splitting the leftover width evenly on both sides.
            var x = ChapterProvider.paddingLeft + (ChapterProvider.visibleWidth - layout.getLineWidth(i)) / 2
            line.text.toStringArray().forEach {
                val w = paint.measureText(it)
                line.textChars.add(TextChar(it, x, x + w))
                x += w
            }
            line.upTopBottom(y, paint)
            val step = paint.getTextHeight() * ChapterProvider.lineSpacingExtra
            y += step
            // The first line's height also covers the top margin, because y already includes it.
            line.upLineHeight(if (i == 0) y else step)
            textLines.add(line)
        }
        height = y
        return this
    }

    /**
     * 标出本页中从 offsetInPage 起属于 content 的字符，返回标出的字数（0 表示不在本页）
     */
    fun upPageAloudSpan(offsetInPage: Int, content: String): Int {
        // Clears the previous highlight first, so only one span is marked at a time.
        removePageAloudSpan()
        // Positions count characters across lines, plus one for each paragraph end, so
        // offsetInPage must be in that same space.
        val end = offsetInPage + content.length
        var pos = 0
        var count = 0
        textLines.forEach { line ->
            if (line.text.isEmpty()) return@forEach
            line.textChars.forEach { char ->
                if (pos in offsetInPage until end) {
                    char.selected = true
                    line.isReadAloud = true
                    count += char.charData.length
                }
                pos += char.charData.length
            }
            // Adds the paragraph break. With the lines "abc" (a paragraph end) and "de", offset 3
            // with two-character content selects only "d" at position 4 and returns 1.
            if (line.isParagraphEnd) pos++
        }
        return count
    }

    fun removePageAloudSpan(): TextPage {
        textLines.forEach { line ->
            if (line.isReadAloud) {
                line.isReadAloud = false
                line.textChars.forEach { it.selected = false }
            }
        }
        return this
    }
}
