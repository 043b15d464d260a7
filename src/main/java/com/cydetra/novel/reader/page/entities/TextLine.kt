/*
 * Represents one laid-out line of reader page text: its characters with horizontal extents, its
 * vertical metrics, and flags and attached data for comments, highlights, illustrations and
 * read-aloud state. The horizontal bounds come from the first and last TextChar, so they assume
 * those two chars mark the line's edges.
 */
package com.cydetra.novel.reader.page.entities

import android.text.TextPaint
import com.zalroro.common.bean.AttitudeBean
import com.zalroro.common.bean.ChapterIllustrationBean
import com.zalroro.common.bean.CommentBean
import com.zalroro.common.bean.HighLightLineBean
import com.zalroro.common.bean.RareWordBean
import com.cydetra.novel.reader.ext.getTextHeight
import com.cydetra.novel.reader.page.provider.ChapterProvider

data class TextLine(
    var text: String = "",
    val textChars: ArrayList<TextChar> = arrayListOf(),
    var lineTop: Float = 0f,
    var lineBase: Float = 0f,
    var lineBottom: Float = 0f,
    var lineHeight: Float = 0f,
    val isTitle: Boolean = false,
    var isTitleEnd: Boolean = false,
    var isFirst : Boolean = false,
    var isParagraphEnd : Boolean = false,

    var isReadAloud : Boolean = false,
    var isLongPress : Boolean = false,
    var needFresh : Boolean = false,

    var isImage : Boolean = false,
    var segmentId : Int = 0,
    var lineStyle :Int = 0,
    var lineHeightUpForScroll : Boolean = false,

    var chapterCommentList: List<CommentBean> ? = null,
    var godCommentBean: CommentBean? = null,
    var rareWordBean: RareWordBean? = null,
    var attitudeBean: AttitudeBean? = null,
    var isShowCommentCount : Boolean = false,//是否显示段评
    var paragraphCommentCount : Int = 0,//段评数量

    var chapterId : String = "",
    var chapterGrade : Int = 1,
    var isShowHighLight : Boolean = false,
    var canShowHighLightLike : Boolean = true,
    var isShowHighLightLike : Boolean = false,

    //插图
    var chapterIllustrationBean: ChapterIllustrationBean? = null,
    var tipHeight: Float = 0f,
    var highLightLineBean: HighLightLineBean? = null,
    var spaceSize : Float = 0f
) {
    val charSize: Int
        get() = textChars.size
    /**
     * Falls back to 0f on an empty line, so an empty line spans 0 to 0.
     */
    val lineEnd: Float
        get() = textChars.lastOrNull()?.end ?: 0f
    val lineStart: Float
        get() = textChars.firstOrNull()?.start ?: 0f
    val textCharsCount: Int
        get() = textChars.size

    /**
     * An out-of-range index returns the last char instead; an empty list still throws
     * NoSuchElementException.
     */
    fun getTextChar(i: Int): TextChar {
        return if (i >= 0 && i <= textChars.lastIndex) {
            textChars[i]
        } else {
            textChars.last()
        }
    }

    /**
     * Counts from the end, so 0 gives the last char; out-of-range values throw.
     */
    fun getTextCharReverseAt(i: Int): TextChar {
        return textChars[textChars.lastIndex - i]
    }

    /**
     * Vertical bounds are exclusive and horizontal inclusive; with lineTop 100, lineBottom 140 and
     * offsetY 20, y must lie strictly between 120 and 160.
     */
    fun isTouch(
        x: Float,
        y: Float,
        offsetY: Float
    ) = y > lineTop + offsetY && y < lineBottom + offsetY
            && x >= lineStart && x <= lineEnd

    fun upLineHeight(lineHeight: Float) {
        this.lineHeight = lineHeight
    }

    fun upTopBottom(
        top: Float,
        textPaint: TextPaint
    ) {
        // Adds the provider's top padding to top; lineHeight is left unchanged here.
        lineTop = ChapterProvider.paddingTop + top
        lineBottom = lineTop + textPaint.getTextHeight()
        // Puts the baseline one descent above the bottom.
        lineBase = lineBottom - textPaint.fontMetrics.descent
    }

}
