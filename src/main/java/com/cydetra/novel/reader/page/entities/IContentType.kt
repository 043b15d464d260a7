/*
 * Wraps each row of the reading list as a multi-item entity, and its itemType picks the row's
 * view. Every row carries the TextPage it belongs to, and line-level rows also carry one TextLine
 * of that page. Where a page style exists, a page-level row uses the same number as that style,
 * such as 1 for book info, 2 for book end and 101 for the error page. A page's style therefore
 * maps straight to its row type.
 */
package com.cydetra.novel.reader.page.entities

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 阅读列表的一行：整页的行以页样式为 itemType，行级的行带 textLine
 */
interface IContentType : MultiItemEntity {
    val pageData: TextPage
}

/**
 * Base for rows that stand for a whole page. Each subclass fixes its itemType, and the values must
 * stay unique because the multi-item adapter dispatches on that number alone.
 */
abstract class ContentPageRow(override val pageData: TextPage, override val itemType: Int) : IContentType

/**
 * Base for rows that stand for one line, kept next to the page the line was taken from.
 */
abstract class ContentLineRow(val textLine: TextLine, pageData: TextPage, itemType: Int) : ContentPageRow(pageData, itemType)

class ContentLineData(textLine: TextLine, pageData: TextPage) : ContentLineRow(textLine, pageData, 0)
class ContentBookInfoData(pageData: TextPage) : ContentPageRow(pageData, 1)
class ContentBookEndData(pageData: TextPage) : ContentPageRow(pageData, 2)
class ContentFeedAdData(pageData: TextPage) : ContentPageRow(pageData, 3)
class ContentFirstAdData(pageData: TextPage) : ContentPageRow(pageData, 4)
class ContentLoadData(pageData: TextPage) : ContentPageRow(pageData, 5)
class ContentIllustrationData(pageData: TextPage) : ContentPageRow(pageData, 6)
class ContentChapterEndRecommendData(pageData: TextPage) : ContentPageRow(pageData, 7)
class ContentSpaceData(pageData: TextPage) : ContentPageRow(pageData, 8)
class ContentChapterRewardTipData(textLine: TextLine, pageData: TextPage) : ContentLineRow(textLine, pageData, 9)
class ContentReviewData(pageData: TextPage) : ContentPageRow(pageData, 10)
class ContentReviewNewStyleData(pageData: TextPage) : ContentPageRow(pageData, 11)
class ContentChapterPreviewData(pageData: TextPage) : ContentPageRow(pageData, 12)
class ContentTitleData(textLine: TextLine, pageData: TextPage) : ContentLineRow(textLine, pageData, 13)
class ContentGodCommentLineData(textLine: TextLine, pageData: TextPage) : ContentLineRow(textLine, pageData, 14)
class ContentRoleCardData(pageData: TextPage) : ContentPageRow(pageData, 15)
class ContentTalkData(textLine: TextLine, pageData: TextPage) : ContentLineRow(textLine, pageData, 16)
class ContentChapterCommentLineData(textLine: TextLine, pageData: TextPage) : ContentLineRow(textLine, pageData, 17)
class ContentRareWordLineData(textLine: TextLine, pageData: TextPage) : ContentLineRow(textLine, pageData, 18)
class ContentIllustrationLineData(textLine: TextLine, pageData: TextPage) : ContentLineRow(textLine, pageData, 19)
class ContentIllustrationTipData(textLine: TextLine, pageData: TextPage) : ContentLineRow(textLine, pageData, 20)
class ContentQuickReadData(textLine: TextLine, pageData: TextPage) : ContentLineRow(textLine, pageData, 21)
class ContentChapterEndAdData(pageData: TextPage) : ContentPageRow(pageData, 22)
class ContentHighLightData(textLine: TextLine, pageData: TextPage) : ContentLineRow(textLine, pageData, 23)
/**
 * Uses 101, set apart from the small run of consecutive numbers the other rows use.
 */
class ContentErrorData(pageData: TextPage) : ContentPageRow(pageData, 101)
