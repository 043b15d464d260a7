/*
 * Breaks a chapter's paragraphs into pages of positioned lines and characters for the reader, and
 * inserts extra pages and lines for reviews, comments, illustrations, role cards, previews and
 * ads. getTextChapter drives the layout. It passes the title lines, a style 4 line and then each
 * paragraph to setTypeText, which splits the text with StaticLayout, starts a new page whenever
 * the next line would pass the usable height, and places each character through
 * addCharsToLineFirst, addCharsToLineMiddle or addCharsToLineLast. After a paragraph, setTypeText
 * may hand off to one of the add*TextLine helpers, which append a fixed-height line and return the
 * new cursor. Dimensions and paints live in this object and come from upStyle, upLayout and
 * upViewSize, so these must run before layout. mGodCommentAddTimes and mWaitAddRoleCard keep their
 * values from one getTextChapter call to the next.
 */
package com.cydetra.novel.reader.page.provider

import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.SparseArray
import com.blankj.utilcode.util.SizeUtils
import com.zallario.base.utils.SpUtils
import com.zalroro.common.bean.AttitudeBean
import com.zalroro.common.bean.BookRoleBean
import com.zalroro.common.bean.ChapterIllustrationBean
import com.zalroro.common.bean.ChapterInfoBean
import com.zalroro.common.bean.CommentBean
import com.zalroro.common.bean.HighLightLineBean
import com.zalroro.common.bean.RareWordBean
import com.zalroro.common.http.UserManager
import com.zalroro.peanut.videoAd.manager.AdManager
import com.zalroro.peanut.videoAd.manager.TaskConfigManager
import com.zalroro.peanut.videoAd.manager.TextPageAdManager
import com.cydetra.novel.reader.config.AppConfig
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.config.isPad
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.ext.getDp
import com.cydetra.novel.reader.ext.getTextHeight
import com.cydetra.novel.reader.ext.splitNotBlank
import com.cydetra.novel.reader.ext.toStringArray
import com.cydetra.novel.reader.page.entities.TextChapter
import com.cydetra.novel.reader.page.entities.TextChar
import com.cydetra.novel.reader.page.entities.TextLine
import com.cydetra.novel.reader.page.entities.TextPage
import com.cydetra.novel.reader.provider.ListenBookStatus
import com.cydetra.novel.reader.utils.dpToPx
import eventbus.EventBus
import java.util.stream.IntStream
import splitties.init.appCtx

object ChapterProvider {
    /**
     * REVIEW_TITLE is put in front of the review text only when its height is measured.
     * REVIEW_MAX_LINE caps how many lines are counted, and REVIEW_SPACE is both the StaticLayout
     * spacing multiplier and the per-line height factor in getReviewHeight.
     */
    private const val REVIEW_TITLE = "神评论: "
    private const val REVIEW_MAX_LINE = 10
    private const val REVIEW_SPACE = 1.2f
    /**
     * When isListenReadBook is true, illustrations, illustration tips and ad pages are left out. A
     * null status counts as not listening.
     */
    private var mListenBookStatus: ListenBookStatus? = null

    /**
     * Pixel values converted from dp in upStyle. titleTopSpacing is added above the first title
     * line and is also the lowest top a vertically centred block may have.
     */
    @JvmStatic
    private var titleTopSpacing = 0
    @JvmStatic
    private var titleBottomSpacing = 0


    /**
     * Changed only through upViewSize. While either size is zero, upLayout keeps the padding and
     * visible sizes it computed before.
     */
    @JvmStatic
    var viewWidth = 0
        private set
    @JvmStatic
    var viewHeight = 0
        private set
    @JvmStatic
    var paddingLeft = 0
        private set
    @JvmStatic
    var paddingTop = 0
        private set
    @JvmStatic
    var paddingRight = 0
        private set
    @JvmStatic
    var paddingBottom = 0
        private set
    /**
     * Raw config value, not pixels. The gap after a paragraph is text height × paragraphSpacing /
     * 10, so a 60px text height with a value of 5 gives a 30px gap.
     */
    @JvmStatic
    private var paragraphSpacing = 0f
    /**
     * Usable line width in pixels. In doublePage mode it is half the view width minus both
     * paddings; see upLayout.
     */
    @JvmStatic
    var visibleWidth = 0
        private set
    @JvmStatic
    var visibleHeight = 0
        private set
    @JvmStatic
    var visibleRight = 0
        private set
    @JvmStatic
    var visibleBottom = 0
        private set
    /**
     * Multiplier on text height that sets how far the cursor moves for each line. A config value
     * of 12 becomes 1.2, so 60px text moves the cursor 72px.
     */
    @JvmStatic
    var lineSpacingExtra = 0f
        private set
    /**
     * True only in landscape or on a pad, when the page animation is not 3 and
     * AppConfig.doublePageHorizontal is set.
     */
    var doublePage: Boolean = false
        private set
    @JvmStatic
    var typeface: Typeface = Typeface.DEFAULT
        private set
    @JvmStatic
    var titlePaint = TextPaint()

    @JvmStatic
    var contentPaint: TextPaint = TextPaint()

    @JvmStatic
    var reviewPaint: TextPaint = TextPaint()

    /**
     * upStyle ends by calling upLayout. At this point viewWidth is 0, so only the paints and
     * spacings are set here.
     */
    init {
        upStyle()
    }

    /**
     * Counts god-comment candidates across every chapter laid out by this object. It starts at 1
     * so that the first candidate passes the modulo test in setTypeText.
     */
    private var mGodCommentAddTimes = 1

    /**
     * Keyed by chapter index; each value is a role card kept back to be shown with a later
     * chapter. It is cleared whenever the current chapter is laid out, and by
     * clearWaitAddRoleCard.
     */
    private val mWaitAddRoleCard = SparseArray<BookRoleBean>()
    fun clearWaitAddRoleCard() {
        mWaitAddRoleCard.clear()
    }

    fun setListenBookStatus(mListenBookStatus: ListenBookStatus?) {
        this.mListenBookStatus = mListenBookStatus
    }

    /**
     * Builds every page of one chapter. Front special pages come first, then text pages from
     * setTypeText, then feed or comment lines, role card and preview pages, and last the ad pages.
     * After that, each page gets its final index, page count and chapter data. paragraphIndex
     * starts at 1 for content paragraphs, and the per-paragraph maps in chapterInfoBean are looked
     * up with that number.
     */
    fun getTextChapter(
        chapterIndex: Int,
        displayTitle: String,
        contents: List<String>,
        chapterSize: Int,
        chapterInfoBean: ChapterInfoBean?,
        reviewId: Long,
        bookId: Long
    ): TextChapter {
        // durX and durY are the layout cursor. durY is measured from the top of the current page
        // and goes back to 0 each time setTypeText or a helper starts a new page.
        var durX = paddingLeft
        val textPages = arrayListOf<TextPage>()
        val stringBuilder = StringBuilder()


        // Only chapter 0 begins with a full-height pageStyle 1 page, and its optional preview page
        // (style 12) comes right after it. For other chapters the preview page is appended at the
        // end instead.
        if (chapterIndex == 0) {
            textPages.add(
                TextPage(
                    text = "",
                    height = viewHeight.toFloat(),
                    pageStyle = 1
                )
            )
            if (chapterInfoBean?.chapter_preview != null) {
                textPages.add(
                    TextPage(
                        text = "",
                        chapterIndex = chapterIndex,
                        height = viewHeight.toFloat(),
                        pageStyle = 12,
                        chapterPreviewBean = chapterInfoBean?.chapter_preview
                    )
                )
            }
        }
        var durY = 0f

        // The text always starts on a fresh page marked chapterStart. Because of this,
        // textPages.size is 1 here only when no front pages were added, which is what the vertical
        // centring in setTypeText checks for.
        textPages.add(TextPage())
        textPages.last().chapterStart = true
        // Both intervals start at their configured thresholds. The god comment test is >=, so it
        // can pass on the first paragraph. The highlight test is a strict >, so it needs the
        // title's length added first: with a threshold of 200 and a 5-character title, the value
        // becomes 205.
        var godCommentInterval = TaskConfigManager.getAppConfig().god_comment_attidute_interval
        //热评文字间隔
        var highLightLineInterval = TaskConfigManager.getAppConfig().highlight_interval
        //划线文字间隔
        val showTitle = ReadBookConfig.titleMode != 2
        // titleMode 2 hides the title. Each non-blank title line is laid out as its own paragraph
        // with titlePaint. centerLine is true only for a chapter with no content, which centres
        // the title vertically.
        if (showTitle) {
            for (text in displayTitle.splitNotBlank("\n")) {
                setTypeText(
                    startX = durX,
                    startY = durY,
                    text = text,
                    textPages = textPages,
                    lineTxt = stringBuilder,
                    paint = titlePaint,
                    isTitle = true,
                    centerLine = contents.isEmpty(),
                    chapterIndex = chapterIndex,
                    chapterInfoBean = chapterInfoBean,
                    godCommentInterval = godCommentInterval,
                    highLightLineInterval = highLightLineInterval,
                    reviewId = reviewId,
                    bookId = bookId,
                ).apply {
                    durX = first
                    durY = second
                    godCommentInterval += text.length
                    highLightLineInterval += text.length
                }
            }
            // Added once, after all title lines.
            durY += titleBottomSpacing
        }
        // 标题之后是快速阅读这一行（style 4），有章节信息的章都有
        if (chapterInfoBean != null) {
            // Uses the default paragraphIndex of 0, so it shares index 0 with the title lines. As
            // a style 4 line it gets a width 50dp narrower, and no paragraph spacing is added
            // after it.
            setTypeText(
                startX = durX,
                startY = durY,
                text = "快速阅读本章",
                textPages = textPages,
                lineTxt = stringBuilder,
                paint = contentPaint,
                lineStyle = 4,
                chapterIndex = chapterIndex,
                chapterInfoBean = chapterInfoBean,
                godCommentInterval = godCommentInterval,
                highLightLineInterval = highLightLineInterval,
                reviewId = reviewId,
                bookId = bookId,
            ).apply {
                durX = first
                durY = second
            }
        }

        // Empty paragraphs are skipped but still use up an index, so paragraphIndex stays equal to
        // the position in contents plus 1.
        contents.forEachIndexed { index, text ->
            if (text.isNotEmpty()) {
                setTypeText(
                    startX = durX,
                    startY = durY,
                    text = text,
                    textPages = textPages,
                    lineTxt = stringBuilder,
                    paint = contentPaint,
                    centerLine = false,
                    chapterIndex = chapterIndex,
                    paragraphIndex = index + 1,
                    chapterInfoBean = chapterInfoBean,
                    godCommentInterval = godCommentInterval,
                    highLightLineInterval = highLightLineInterval,
                    reviewId = reviewId,
                    bookId = bookId,
                ).also {
                    durX = it.first
                    durY = it.second
                    // The last line of the last page is whatever setTypeText appended last. If it
                    // was a god comment (1) or attitude (5) line, the count starts again from 0.
                    // Otherwise this paragraph's length is added. With a threshold of 300 and
                    // paragraphs of 120 then 200 characters after a reset, the count reaches 320,
                    // and the paragraph after those two is eligible.
                    godCommentInterval =
                        if (textPages.last().textLines.last().lineStyle == 1 || textPages.last().textLines.last().lineStyle == 5) 0
                        else godCommentInterval + text.length
                    // A paragraph that got a highlight starts the highlight distance again at 0.
                    if (textPages.last().textLines.last().isShowHighLight) {
                        highLightLineInterval = 0
                    } else {
                        highLightLineInterval += text.length
                    }
                }
            }
            // After the last paragraph the cursor moves down 20dp, even when that paragraph was
            // empty.
            if (index == contents.lastIndex) {
                durY += getDp(20)
            }
        }
        // durY already includes the 20dp added after the last paragraph, so the final page height
        // gets another 20dp on top of it.
        textPages.last().height = getDp(20) + durY

        // Earlier pages got their text when the page broke; the last page only gets its text here.
        textPages.last().text = stringBuilder.toString()

        // The feed line (style 9) is added only if the last page has at least 50dp left below the
        // cursor, measured against viewHeight. Its spaceSize is all the height still unused. Its
        // segmentId is one more than that of the page's last line.
        if (ReadBook.needShowWblFeed && chapterInfoBean != null && (durY < viewHeight - getDp(50))
        ) {
            textPages.last().textLines.add(
                TextLine(
                    segmentId = textPages.last().textLines.last().let {
                        it.segmentId + 1
                    },
                    lineStyle = 9,
                    chapterId = chapterInfoBean.chapter_info.id,
                    isParagraphEnd = true,
                    spaceSize = this.viewHeight - durY,
                )
            )
        }

        // The comment list line (style 2) stays on the last page when the cursor is above
        // viewHeight − 120dp. At 3× density with a 2000px view the limit is 1640px; otherwise the
        // line goes onto a page of its own.
        if (SpUtils.getBooleanTrue("key_chapter_comment_switch_status") && !chapterInfoBean?.chapter_comment_list.isNullOrEmpty()
        ) {
            val spaceSize = this.viewHeight - getDp(120)
            if (durY < spaceSize) {
                textPages.last().textLines.add(
                    TextLine(
                        segmentId = textPages.last().textLines.last().let {
                            it.segmentId + 1
                        },
                        lineStyle = 2,
                        chapterId = chapterInfoBean!!.chapter_info.id,
                        isParagraphEnd = true,
                        chapterCommentList = chapterInfoBean.chapter_comment_list
                    )
                )
            } else {
                textPages.add(TextPage())
                textPages.last().textLines.add(
                    TextLine(
                        lineStyle = 2,
                        chapterId = chapterInfoBean!!.chapter_info.id,
                        chapterCommentList = chapterInfoBean.chapter_comment_list
                    )
                )
            }
        }

        // chapterEnd is set before role card, preview and ad pages are appended, so it marks the
        // last page that holds text or the comment line.
        textPages.last().chapterEnd = true
        val size = IntStream.of(0, if (textPages.last().pageStyle == 6) 1 else 0, 0)
            .filter { it == 1 }.count()

        // Role card placement depends on how far this chapter is from ReadBook.durChapterIndex: 0
        // is the current chapter, 1 the next and −1 the previous. For any other distance no role
        // card page is added.
        when (chapterIndex - ReadBook.durChapterIndex) {
            0 -> {
                mWaitAddRoleCard.clear()
                if (chapterInfoBean?.role_card != null) {
                    //当前章节为  0
                    if (size >= 2) {
                        if (ReadBook.nextTextChapter == null) {
                            mWaitAddRoleCard.put(chapterIndex, chapterInfoBean?.role_card)
                            //下一章节还没有添加进来 加入等待
                        } else {
                            //下一章节不为  null
                            val bookRoleBean =
                                ReadBook.nextTextChapter?.pages?.last()?.bookRoleBean
                            if (bookRoleBean != null) {
                                //  和下章最后一页 互相替换
                                mWaitAddRoleCard.put(
                                    ReadBook.nextTextChapter!!.position,
                                    ReadBook.nextTextChapter?.pages?.last()?.bookRoleBean
                                )
                                ReadBook.nextTextChapter?.pages?.last()?.bookRoleBean =
                                    chapterInfoBean?.role_card
                            } else {
                                ReadBook.nextTextChapter?.pages?.last()?.bookRoleBean =
                                    chapterInfoBean?.role_card
                            }
                        }
                    } else {
                        // The card is shown at once as a full-height style 15 page after the
                        // chapter's text pages.
                        textPages.add(
                            TextPage(
                                text = "",
                                height = viewHeight.toFloat(),
                                pageStyle = 15,
                                bookRoleBean = chapterInfoBean?.role_card
                            )
                        )
                        //当前页马上展示
                    }
                }
            }

            // For the next chapter, a pending card is tried first. SparseArray keeps its keys
            // sorted, so keyAt(0) is the lowest chapter index. If that card exists and this
            // chapter is at or after its key, it is shown as a style 15 page and removed, and this
            // chapter's own card is not shown. Otherwise the chapter's own card is shown.
            1 -> {
                val roleCard = chapterInfoBean?.role_card
                val waitChapterIndex: Int
                val waitRoleCard: BookRoleBean?
                if (mWaitAddRoleCard.size() != 0) {
                    waitChapterIndex = mWaitAddRoleCard.keyAt(0)
                    waitRoleCard = mWaitAddRoleCard.valueAt(0)
                } else {
                    waitChapterIndex = -1
                    waitRoleCard = null
                }
                if (size >= 2) {
                    if (roleCard != null) {
                        mWaitAddRoleCard.put(chapterIndex, roleCard)
                    }
                } else if (waitRoleCard != null && chapterIndex >= waitChapterIndex) {
                    //马上展示 等待队列展示的章节页面
                    textPages.add(
                        TextPage(
                            text = "",
                            height = viewHeight.toFloat(),
                            pageStyle = 15,
                            bookRoleBean = waitRoleCard
                        )
                    )
                    mWaitAddRoleCard.removeAt(0)
                } else if (roleCard != null) {
                    textPages.add(
                        TextPage(
                            text = "",
                            height = viewHeight.toFloat(),
                            pageStyle = 15,
                            bookRoleBean = roleCard
                        )
                    )
                }
            }

            -1 -> {

                // The previous chapter shows its own role card as a trailing style 15 page.
                if (chapterInfoBean?.role_card != null) {
                    if (size < 2) {
                        textPages.add(
                            TextPage(
                                text = "",
                                height = viewHeight.toFloat(),
                                pageStyle = 15,
                                bookRoleBean = chapterInfoBean?.role_card
                            )
                        )
                    }

                }

            }
        }


        // Preview pages for chapters other than 0 go after any role card page.
        if (chapterInfoBean?.chapter_preview != null && chapterIndex != 0) {
            //当前章节最后一页
            textPages.add(
                TextPage(
                    text = "",
                    height = viewHeight.toFloat(),
                    pageStyle = 12,
                    chapterPreviewBean = chapterInfoBean.chapter_preview
                )
            )
        }


        val finalListTextPages = arrayListOf<TextPage>()

        // adPageSpace is the smallest gap, counted in textPages indexes, between inline ads.
        // lastAdIndex starts at −1, so with a space of 4 the first ad can follow index 3 and the
        // next one index 7 or later. The indexes count textPages, not the final list that already
        // holds ads.
        val adPageSpace = TaskConfigManager.getAppConfig().getAdPageSpace(ReadBookConfig.textSize)
        var lastAdIndex = -1
        var lastIllustrationIndex = -1
        textPages.forEachIndexed { index, textPage ->
            finalListTextPages.add(textPage)
            if (textPage.pageStyle == 6) {
                lastIllustrationIndex = index
            }
            // Inline ads are skipped when listening, when noAd() is true, and for chapters below
            // index 5.
            if ((mListenBookStatus?.isListenReadBook == true).not()) {
                if (!noAd() && chapterIndex >= 5) {
                    if (index != 0 && index >= lastAdIndex + adPageSpace) {
                        val lastTextPage = if (index > 0) textPages[index - 1] else null
                        val nextTextPage = if (index < textPages.size - 1) textPages[index + 1] else null
                        val nextSecondTextPage =
                            if (index < textPages.size - 2) textPages[index + 2] else null
                        // An ad follows a page only when that page, the page before it and the two
                        // pages after it are normal text pages (pageStyle 0) or do not exist, so
                        // ads never sit next to special pages.
                        if (textPage.pageStyle == 0 && (nextTextPage == null || nextTextPage.pageStyle == 0)
                            && (lastTextPage == null || lastTextPage.pageStyle == 0)
                            && (nextSecondTextPage == null || nextSecondTextPage.pageStyle == 0)
                        ) {
                            // For the current chapter with the feed enabled, the last two pages
                            // get no ad after them.
                            if (ReadBook.durChapterIndex != chapterIndex
                                || !ReadBook.needShowWblFeed
                                || index < textPages.size - 2
                            ) {
                                // No ads when chapterInfoBean reports before_x_has_illustration ==
                                // 1. Ads must also be at least illustration_ad_space_page pages
                                // after the last pageStyle 6 page; a missing config value counts
                                // as 0.
                                if (!(chapterInfoBean?.before_x_has_illustration == 1)
                                    && (lastIllustrationIndex == -1 || index >= lastIllustrationIndex + (TaskConfigManager.getAppConfig().illustration_not_click_exp?.illustration_ad_space_page
                                        ?: 0))
                                ) {
                                    // The ad page (style 3) goes into the final list right after
                                    // the page it follows.
                                    finalListTextPages.add(
                                        TextPage(
                                            text = "",
                                            height = viewHeight.toFloat(),
                                            pageStyle = 3,
                                        )
                                    )
                                    lastAdIndex = index
                                }
                            }
                        }
                    }
                }
            }
        }
        // The chapter-end ad (style 22) needs more than chapterEndAdPageSpace pages since the last
        // inline ad. With 8 text pages and an ad after index 5, the gap is 3, so it appears only
        // if the space is 2 or less. With no inline ad, the gap is the page count plus 1.
        val chapterEndAdPageSpace =
            TaskConfigManager.getAppConfig().getChapterEndAdPageSpace(ReadBookConfig.textSize)
        //章节结束
        if ((mListenBookStatus?.isListenReadBook == true).not() && !ReadBook.needShowWblFeed && !noAd() && chapterIndex >= 5) {
            if (textPages.size - lastAdIndex > chapterEndAdPageSpace) {
                finalListTextPages.add(
                    TextPage(
                        text = "",
                        height = viewHeight.toFloat(),
                        pageStyle = 22,
                    )
                )
            }
        }


        // Indexes and page count are set only after every insertion, so they match each page's
        // final place, including ad pages.
        finalListTextPages.forEachIndexed { index, item ->
            item.index = index
            item.pageSize = finalListTextPages.size
            item.chapterIndex = chapterIndex
            item.chapterSize = chapterSize
            item.title = displayTitle
            item.upLinesPosition()
        }
        return TextChapter(
            position = chapterIndex,
            title = displayTitle,
            bookUrl = "",
            pages = finalListTextPages,
            chapterSize = chapterSize,
        )
    }

    /**
     * True during an ad-free period, when text page ads are turned off, or for VIP and SVIP users.
     */
    private fun noAd(): Boolean {
        return AdManager.isInNoAdTime()
                || !TextPageAdManager.enable()
                || UserManager.isVip
                || UserManager.isSVip
    }

    /**
     * Adds "reviewId," to the end of a per-book comma list kept in SpUtils, without checking for
     * duplicates: an empty list becomes "12," and then "12,34,". canShowReviewContent and
     * canShowNewStyleReviewContent read this list.
     */
    private fun saveChapterReviewId(
        reviewId: Long,
        bookId: Long
    ) {
        val saveReviewId = SpUtils.getString(
            "key_show_chapter_review_id_list$bookId"
        ).plus("${reviewId},")
        SpUtils.putString(
            "key_show_chapter_review_id_list$bookId",
            saveReviewId
        )
    }

    /**
     * Lays out the title plus the review at viewWidth − 42dp, counts at most 10 lines, and returns
     * text height × lines × 1.2 + 20dp. For 3 lines of 60px text that is 216px + 20dp. It also
     * clears ReadBook.bookProspectReview, so callers read reviewContent before calling it.
     */
    private fun getReviewHeight(): Float {
        val textFilter =
            REVIEW_TITLE + "\n${ReadBook.bookProspectReview}"
        val staticLayout = StaticLayout(
            textFilter,
            reviewPaint,
            viewWidth - SizeUtils.dp2px(42f),
            Layout.Alignment.ALIGN_NORMAL,
            REVIEW_SPACE,
            0f,
            true
        )
        val lineCount =
            if (staticLayout.lineCount > REVIEW_MAX_LINE) REVIEW_MAX_LINE else staticLayout.lineCount
        ReadBook.bookProspectReview = null
        return reviewPaint.getTextHeight() * lineCount * REVIEW_SPACE + SizeUtils.dp2px(20f)
    }

    /**
     * True only for the current chapter, with a non-empty bookProspectReview whose reviewId is not
     * yet saved. A comma is put in front of the saved list so only whole ids match: ",112," does
     * not contain ",12,". If the id is already saved, the pending review is cleared as a side
     * effect.
     */
    private fun canShowReviewContent(
        chapterIndex: Int,
        bookId: Long,
        reviewId: Long,
    ): Boolean {
        ReadBook.let {
            val saveReviewId =
                SpUtils.getString("key_show_chapter_review_id_list$bookId")
            val showHistoryReview = saveReviewId.isNotEmpty() && ",$saveReviewId".contains(",$reviewId,")
            if (showHistoryReview) ReadBook.bookProspectReview = null
            return chapterIndex == it.durChapterIndex && !it.bookProspectReview.isNullOrEmpty() && !showHistoryReview
        }
    }

    /**
     * Same check as canShowReviewContent, but for bookNewStyleReview, and clears that field when
     * the id was already shown.
     */
    private fun canShowNewStyleReviewContent(
        chapterIndex: Int,
        bookId: Long,
        reviewId: Long,
    ): Boolean {
        ReadBook.let {
            val saveReviewId =
                SpUtils.getString("key_show_chapter_review_id_list$bookId")
            val showHistoryReview = saveReviewId.isNotEmpty() && ",$saveReviewId".contains(",$reviewId,")
            if (showHistoryReview) ReadBook.bookNewStyleReview = null
            return chapterIndex == it.durChapterIndex && !it.bookNewStyleReview.isNullOrEmpty() && !showHistoryReview
        }
    }

    /**
     * Lays out one paragraph starting at the cursor and returns the new cursor. It may start new
     * pages, attach a review to the first page or a later one, and append at most one extra line
     * after the paragraph's last line. When it returns through an add* helper, that helper's
     * spaceSize takes the place of the paragraph spacing added at the end.
     */
    @Suppress("SameParameterValue")
    private fun setTypeText(
        startX: Int,
        startY: Float,
        text: String,
        textPages: java.util.ArrayList<TextPage>,
        lineTxt: StringBuilder,
        paint: TextPaint,
        isTitle: Boolean = false,
        centerLine: Boolean = false,
        isDistributeContent: Boolean = false,
        lineStyle: Int = 0,
        paragraphIndex: Int = 0,
        chapterIndex: Int = 0,
        chapterInfoBean: ChapterInfoBean?,
        godCommentInterval: Int,
        highLightLineInterval: Int,
        reviewId: Long,
        bookId: Long,
    ): Pair<Int, Float> {
        val illustrations = chapterInfoBean?.illustrations
        var durX = startX
        var durY = startY

        // Layout width depends on lineStyle: style 1 loses SizeUtils.dp2px(20f), styles below 3 use the
        // full visibleWidth, and the rest lose SizeUtils.dp2px(50f). exceed and addCharsToLineMiddle use
        // the same rule, so the three must change together.
        val staticLayout = StaticLayout(
            text,
            paint,
            when {
                lineStyle == 1 -> visibleWidth.minus(SizeUtils.dp2px(20f))
                lineStyle < 3 -> visibleWidth
                else -> visibleWidth.minus(SizeUtils.dp2px(50f))
            },
            Layout.Alignment.ALIGN_NORMAL,
            0f,
            0f,
            true
        )

        // Vertical centring happens only when no front pages exist. On an empty page the block is
        // centred and kept no higher than titleTopSpacing: a visible height of 2000 with 2 lines
        // of 60px puts it at 940. Otherwise the lines already placed are moved up by this block's
        // height, reduced if needed so the first line stays at or below titleTopSpacing.
        if (centerLine && textPages.size == 1) {
            val page = textPages.last()
            if (page.lineSize == 0) {
                val textHeight = staticLayout.lineCount * paint.getTextHeight()
                durY = (visibleHeight - textHeight) / 2
                if (durY < titleTopSpacing) {
                    durY = titleTopSpacing.toFloat()
                }
            } else {
                var textHeight = staticLayout.lineCount * paint.getTextHeight()
                val firstLine = page.getLine(0)
                if (firstLine.lineTop < titleTopSpacing + textHeight) {
                    textHeight = firstLine.lineTop - titleTopSpacing
                }
                page.textLines.forEach { textLine ->
                    textLine.lineTop -= textHeight
                    textLine.lineBase -= textHeight
                    textLine.lineBottom -= textHeight
                }
                durY -= textHeight
            }
        } else if (isTitle && textPages.last().textLines.isEmpty()) {
            val page = textPages.last()
            if (canShowNewStyleReviewContent(chapterIndex, bookId, reviewId)
                && ReadBook.durChapterRealPos == 0
            ) {
                page.isWithNewStyleReview = true
                page.reviewContent = ReadBook.bookNewStyleReview ?: ""
                // A fixed 110dp height, with both pending reviews cleared so neither is attached
                // again during this layout.
                page.reviewHeight = getDp(110f)
                ReadBook.bookNewStyleReview = null
                ReadBook.bookProspectReview = null
                saveChapterReviewId(
                    reviewId = reviewId,
                    bookId = bookId
                )
            } else if (canShowReviewContent(chapterIndex, bookId, reviewId) && ReadBook.durChapterPos == 0) {
                page.isWithReview = true
                page.reviewContent = ReadBook.bookProspectReview ?: ""
                // reviewContent is set before getReviewHeight, because getReviewHeight clears
                // bookProspectReview.
                page.reviewHeight = getReviewHeight()
                saveChapterReviewId(
                    reviewId = reviewId,
                    bookId = bookId
                )
            }
            durY += titleTopSpacing
        }

        // For a paragraph of at most two lines that has an illustration, checks first whether the
        // lines plus a square illustration of height visibleWidth still fit. Example: 2 × 60px ×
        // 1.2 + 1200 + 1000 = 2344 is more than 2000. If not, a style 8 tip line fills the rest of
        // the page, which pushes the text onto the next page.
        if ((mListenBookStatus?.isListenReadBook == true).not() && (illustrations?.isNotEmpty() == true) && (illustrations[paragraphIndex] != null) && staticLayout.lineCount <= 2) {
            val page = textPages.last()
            var endPageHeight = visibleHeight.toFloat()
            if (page.isWithReview || page.isWithNewStyleReview) {
                endPageHeight = visibleHeight - page.reviewHeight
            }
            if (paint.getTextHeight() * lineSpacingExtra * staticLayout.lineCount + durY + visibleWidth > endPageHeight
            ) {
                addIllustrationTipTextLine(
                    lineStartX = durX,
                    lineStartY = durY,
                    textPages = textPages,
                    chapterIllustrationBean = illustrations[paragraphIndex]!!,
                    segmentId = paragraphIndex,
                    chapterId = chapterInfoBean!!.chapter_info.id,
                    spaceSize = paint.getTextHeight() * paragraphSpacing / 10,
                    tipHeight = endPageHeight - durY
                ).let {
                    durX = it.first
                    durY = it.second
                }

            }
        }

        // endPageHeight is the visible height minus any review block on the current page.
        for (lineIndex in 0 until staticLayout.lineCount) {
            val page = textPages.last()
            val textLine = TextLine(
                isTitle = isTitle,
                segmentId = paragraphIndex,
                lineStyle = lineStyle
            )
            var endPageHeight = visibleHeight.toFloat()
            if (page.isWithReview || page.isWithNewStyleReview) {
                endPageHeight = visibleHeight - page.reviewHeight
            }
            // Closes the page when this line's text height would pass the limit: it saves the page
            // text and height, starts an empty page and moves the cursor back to the left edge and
            // top.
            if (paint.getTextHeight() + durY > endPageHeight) {
                if (page.leftLineSize == 0) {
                    page.leftLineSize = page.lineSize
                }
                page.text = lineTxt.toString()
                page.height = durY
                textPages.add(TextPage())
                lineTxt.clear()
                durX = paddingLeft
                // A pending review is attached to the new page once the text of the closed pages
                // reaches durChapterRealPos. getCurContent only counts pages whose text is already
                // set, and the new page's text is still empty.
                when {
                    canShowNewStyleReviewContent(chapterIndex, bookId, reviewId) -> {
                        if (getCurContent(textPages).length >= ReadBook.durChapterRealPos) {
                            textPages.last().isWithNewStyleReview = true
                            textPages.last().reviewContent = ReadBook.bookNewStyleReview ?: ""
                            textPages.last().reviewHeight = getDp(100f)
                            ReadBook.bookNewStyleReview = null
                            ReadBook.bookProspectReview = null
                            saveChapterReviewId(
                                reviewId = reviewId,
                                bookId = bookId
                            )
                        } else if (canShowReviewContent(chapterIndex, bookId, reviewId) && getCurContent(textPages).length >= ReadBook.durChapterRealPos) {
                            textPages.last().isWithReview = true
                            textPages.last().reviewContent = ReadBook.bookProspectReview ?: ""
                            textPages.last().reviewHeight = getReviewHeight()
                            saveChapterReviewId(
                                reviewId = reviewId,
                                bookId = bookId
                            )
                        }
                    }
                    canShowReviewContent(chapterIndex, bookId, reviewId) -> {
                        if (getCurContent(textPages).length >= ReadBook.durChapterRealPos) {
                            textPages.last().isWithReview = true
                            textPages.last().reviewContent = ReadBook.bookProspectReview ?: ""
                            textPages.last().reviewHeight = getReviewHeight()
                            saveChapterReviewId(
                                reviewId = reviewId,
                                bookId = bookId
                            )
                        }
                    }
                }
                durY = 0F
            }
            val lineStart = staticLayout.getLineStart(lineIndex)
            val lineEnd = staticLayout.getLineEnd(lineIndex)
            // StaticLayout line offsets cut the paragraph into one string per line, and
            // getLineWidth gives that line's natural width.
            val words = text.substring(lineStart, lineEnd)
            val desiredWidth = staticLayout.getLineWidth(lineIndex)

            when {
                // First line of a multi-line body paragraph. The first paragraphIndent.length
                // characters are replaced by the indent's own characters at equal widths, and the
                // rest is justified. desiredWidth is passed as bodyIndent, and the justification
                // gap is worked out from it.
                lineIndex == 0 && staticLayout.lineCount > 1 && !isTitle && lineStyle == 0 -> {   //多行非标题的第一行
                    textLine.text = words
                    textLine.isFirst = true
                    val x = durX + (if (lineStyle == 0) 0 else SizeUtils.dp2px(10f))
                    addCharsToLineFirst(
                        x,
                        textLine,
                        words.toStringArray(),
                        paint,
                        desiredWidth,
                        lineStyle
                    )
                }
                // A last line, including a single-line paragraph, keeps natural character widths
                // and is not justified. It is centred when the title mode is 1, in centred mode,
                // or when isDistributeContent is set: a 600px line in a 1000px width starts 200px
                // in.
                lineIndex == staticLayout.lineCount - 1 -> {  //段落结尾
                    textLine.text = words
                    textLine.isParagraphEnd = true
                    if (staticLayout.lineCount <= 1) {
                        textLine.isFirst = true
                    }
                    val extraX =
                        if (isTitle && ReadBookConfig.titleMode == 1 || centerLine || isDistributeContent) {
                            ((visibleWidth - staticLayout.getLineWidth(lineIndex)) / 2)
                        } else {
                            0f
                        }
                    val x = durX + (if (lineStyle == 0) 0 else SizeUtils.dp2px(10f))
                    addCharsToLineLast(
                        x,
                        textLine,
                        words.toStringArray(),
                        paint,
                        extraX,
                        lineStyle
                    )
                    if (isTitle) {
                        textLine.isTitleEnd = true
                    }
                }
                else -> {
                    textLine.text = words
                    val x = durX + (if (lineStyle == 0) 0 else SizeUtils.dp2px(10f))
                    addCharsToLineMiddle(
                        x,
                        textLine,
                        words.toStringArray(),
                        paint,
                        desiredWidth,
                        0f,
                        lineStyle = lineStyle,
                    )
                }
            }
            // lineTxt collects the page's text, with a newline after each paragraph's end. It
            // becomes page.text when the page closes.
            lineTxt.append(words)
            if (textLine.isParagraphEnd) {
                lineTxt.append("\n")
            }
            textPages.last().textLines.add(textLine)
            // Top and bottom are set from the cursor before it moves. The line height is the
            // distance from the page's previous height, so a paragraph gap is included. Example: a
            // height of 300, a gap up to 320 and a 72px move give 392 and a line height of 92.
            textLine.upTopBottom(durY, paint)
            durY += paint.getTextHeight() * lineSpacingExtra
            textLine.upLineHeight(durY - textPages.last().height)
            textPages.last().height = durY

            // Only the last title line carries the chapter grade.
            if (textLine.isTitleEnd && chapterInfoBean?.chapter_info != null) {
                textLine.chapterGrade = chapterInfoBean.chapter_info.grade
            }
            //段视评

            val paragraphCommentCountList = chapterInfoBean?.paragraph_comment_count_list
            // The comment count badge goes on the last line of a body paragraph that has an entry
            // in paragraph_comment_count_list.
            if (SpUtils.getBooleanTrue("key_comment_pop_switch_status")
                && paragraphCommentCountList?.isNotEmpty() == true
                && textLine.isParagraphEnd && !isTitle && paragraphCommentCountList[paragraphIndex] != null
            ) {
                textLine.isShowCommentCount = true
                textLine.paragraphCommentCount =
                    paragraphCommentCountList[paragraphIndex]!!.count
                textLine.chapterId = chapterInfoBean!!.chapter_info.id
            }
            //划线显示
            val highLightLine = chapterInfoBean?.highlight_line
            // The highlight line needs highLightLineInterval above the threshold. charOffset is
            // the width the line's characters take up, plus 18dp if the comment badge is shown.
            // The like control is dropped when less than 48dp is left: 1000 − (900 + 54) = 46,
            // which is less than 144 at 3× density.
            if (SpUtils.getBooleanTrue("key_high_light_line_switch_status")
                && highLightLine?.isNotEmpty() == true
                && textLine.isParagraphEnd
                && !isTitle
                && highLightLine[paragraphIndex] != null
                && highLightLineInterval > TaskConfigManager.getAppConfig().highlight_interval
            ) {
                val charOffset = if (textLine.isShowCommentCount) {
                    (textLine.textChars.last().end -
                            textLine.textChars.first().start) + dpToPx(18.0f)
                } else {
                    (textLine.textChars.last().end -
                            textLine.textChars.first().start)
                }
                val noRoomForLike = (visibleWidth - charOffset) <
                        dpToPx(48.0f)
                if (noRoomForLike) {
                    textLine.isShowHighLight = true
                    textLine.canShowHighLightLike = false
                    textLine.highLightLineBean = highLightLine[paragraphIndex]
                    textLine.chapterId = chapterInfoBean!!.chapter_info.id
                    textPages.last().hasHighLightLine = true
                } else {
                    textLine.isShowHighLight = true
                    textLine.canShowHighLightLike = true
                    textLine.highLightLineBean = highLightLine[paragraphIndex]
                    textLine.chapterId = chapterInfoBean!!.chapter_info.id
                    textPages.last().hasHighLightLine = true
                }
            }

            // A paragraph with an illustration never gets rare word, attitude or god comment
            // lines. At its end, if a square illustration fits above endPageHeight, it is added
            // and setTypeText returns. Otherwise a tip fills the rest of the page once the next
            // line plus 60dp would not fit, or at the third line from the end.
            if ((mListenBookStatus?.isListenReadBook == true).not() && (illustrations?.isNotEmpty() == true) && (illustrations[paragraphIndex] != null)) {
                if (textLine.isParagraphEnd && (visibleWidth + durY) < endPageHeight) {
                    return addIllustrationTextLine(
                        lineStartX = durX,
                        lineStartY = durY,
                        textPages = textPages,
                        chapterIllustrationBean = illustrations[paragraphIndex]!!,
                        segmentId = paragraphIndex,
                        chapterId = chapterInfoBean!!.chapter_info.id,
                        spaceSize = paint.getTextHeight() * paragraphSpacing / 10
                    )
                }
                val endHeight = getDp(60f)
                if ((visibleWidth + durY) > endPageHeight && ((paint.getTextHeight() * lineSpacingExtra + durY + endHeight) > endPageHeight || (lineIndex == staticLayout.lineCount - 3))) {
                    addIllustrationTipTextLine(
                        lineStartX = durX,
                        lineStartY = durY,
                        textPages = textPages,
                        chapterIllustrationBean = illustrations[paragraphIndex]!!,
                        segmentId = paragraphIndex,
                        chapterId = chapterInfoBean!!.chapter_info.id,
                        spaceSize = paint.getTextHeight() * paragraphSpacing / 10,
                        tipHeight = endPageHeight - durY
                    ).let {
                        durX = it.first
                        durY = it.second
                    }
                }
            } else {
                val rareWords = chapterInfoBean?.rare_words
                // A rare word entry adds its line and returns, so attitude and god comment lines
                // are not tried for that paragraph.
                if (rareWords?.isNotEmpty() == true && textLine.isParagraphEnd && rareWords[paragraphIndex] != null) {
                    return addRareWordTextLine(
                        durX,
                        durY,
                        endPageHeight,
                        page,
                        lineTxt,
                        textPages,
                        rareWords[paragraphIndex]!!,
                        paragraphIndex,
                        paint.getTextHeight() * paragraphSpacing / 10
                    )
                }
                val attitudeList = chapterInfoBean?.attitude_list
                // An attitude line needs the switch on, an entry for this paragraph, the god
                // comment distance reached and no god comment already on the page. It returns, so
                // no god comment is tried after it.
                if (SpUtils.getBooleanTrue("key_attitude_switch_status")
                    && attitudeList?.isNotEmpty() == true
                    && textLine.isParagraphEnd
                    && attitudeList[paragraphIndex] != null
                    && !page.hasGodComment
                    && godCommentInterval >= TaskConfigManager.getAppConfig().god_comment_attidute_interval
                ) {
                    return addAttitudeTextLine(
                        durX,
                        durY,
                        endPageHeight,
                        page,
                        lineTxt,
                        textPages,
                        attitudeList[paragraphIndex]!!,
                        paragraphIndex,
                        chapterInfoBean!!.chapter_info.id,
                        textLine.isShowCommentCount,
                        textLine.paragraphCommentCount,
                        paint.getTextHeight() * paragraphSpacing / 10
                    )

                }
                val godCommentList = chapterInfoBean?.god_comment_list

                if (SpUtils.getBooleanTrue("key_god_comment_switch_status")
                    && godCommentList?.isNotEmpty() == true
                    && textLine.isParagraphEnd
                    && godCommentList[paragraphIndex] != null &&
                    godCommentInterval >= TaskConfigManager.getAppConfig().god_comment_attidute_interval
                ) {

                    // Unless the "more" switch is on, only every (god_comment_space + 1)-th
                    // candidate is shown. With a space of 2, the values of mGodCommentAddTimes − 1
                    // that pass are 0, 3 and 6. The counter goes up for each candidate, shown or
                    // not.
                    val showGodComment = if (SpUtils.getBooleanTrue("key_god_comment_more_switch_status")) {
                        true
                    } else {
                        (mGodCommentAddTimes - 1) % (TaskConfigManager.getAppConfig().god_comment_space + 1) == 0
                    }
                    mGodCommentAddTimes += 1
                    if (showGodComment) {
                        return addGodCommentTextLine(
                            durX,
                            durY,
                            endPageHeight,
                            page,
                            lineTxt,
                            textPages,
                            godCommentList[paragraphIndex]!!,
                            paragraphIndex,
                            chapterInfoBean!!.chapter_info.id,
                            paint.getTextHeight() * paragraphSpacing / 10
                        )

                    }

                }
            }
        }
        // The style 4 line gets no gap after it. Every other paragraph that did not return early
        // gets text height × paragraphSpacing / 10.
        if (lineStyle != 4) {
            durY += (paint.getTextHeight() * paragraphSpacing / 10f)
        }
        return Pair(durX, durY)
    }

    /**
     * Joins the text of all pages in order; a page whose text is not yet set adds nothing.
     */
    private fun getCurContent(textPages: java.util.ArrayList<TextPage>): String {
        var result = ""
        textPages.forEach {
            result += it.text
        }
        return result
    }


    /**
     * Appends a 56dp god comment line (style 1), first closing the page the same way setTypeText
     * does if the line would pass endPageHeight. hasGodComment then blocks attitude lines on that
     * page. The page height is set before spaceSize is added, so it does not include the trailing
     * gap.
     */
    private fun addGodCommentTextLine(
        lineStartX: Int,
        lineStartY: Float,
        endPageHeight: Float,
        page: TextPage,
        lineTxt: StringBuilder,
        textPages: java.util.ArrayList<TextPage>,
        godCommentBean: CommentBean,
        segmentId: Int,
        chapterId: String,
        spaceSize: Float,
    ): Pair<Int, Float> {
        var durX = lineStartX
        var durY = lineStartY
        if (getDp(56f) + durY > endPageHeight) {
            if (page.leftLineSize == 0) {
                page.leftLineSize = page.lineSize
            }
            page.text = lineTxt.toString()
            page.height = durY
            textPages.add(TextPage())
            lineTxt.clear()
            durX = paddingLeft
            durY = 0F
        }
        textPages.last().textLines.add(
            TextLine(
                isParagraphEnd = true,
                lineStyle = 1,
                godCommentBean = godCommentBean,
                segmentId = segmentId,
                chapterId = chapterId,
            )
        )
        textPages.last().hasGodComment = true
        textPages.last().godCommentSegmentId = segmentId
        durY += getDp(56f)
        textPages.last().height = durY
        durY += spaceSize
        return Pair(durX, durY)
    }

    /**
     * Same page-break rule for an 80dp attitude line (style 5). The paragraph's comment badge
     * values are copied onto this line.
     */
    private fun addAttitudeTextLine(
        lineStartX: Int,
        lineStartY: Float,
        endPageHeight: Float,
        page: TextPage,
        lineTxt: StringBuilder,
        textPages: java.util.ArrayList<TextPage>,
        attitudeBean: AttitudeBean,
        segmentId: Int,
        chapterId: String,
        isShowCommentCount: Boolean,
        paragraphCommentCount: Int,
        spaceSize: Float,
    ): Pair<Int, Float> {
        var durX = lineStartX
        var durY = lineStartY
        if (getDp(80) + durY > endPageHeight) {
            if (page.leftLineSize == 0) {
                page.leftLineSize = page.lineSize
            }
            page.text = lineTxt.toString()
            page.height = durY
            textPages.add(TextPage())
            lineTxt.clear()
            durX = paddingLeft
            durY = 0F
        }
        textPages.last().textLines.add(
            TextLine(
                isParagraphEnd = true,
                lineStyle = 5,
                segmentId = segmentId,
                chapterId = chapterId,
                attitudeBean = attitudeBean,
                isShowCommentCount = isShowCommentCount,
                paragraphCommentCount = paragraphCommentCount,
            )
        )
        textPages.last().hasAttitude = true
        textPages.last().attitudeSegmentId = segmentId
        durY += getDp(80)
        textPages.last().height = durY
        durY += spaceSize
        return Pair(durX, durY)
    }

    /**
     * An 18dp highlight line (style 6) with the same page-break rule. No paragraph spacing is
     * added after it.
     */
    private fun addHighLightTextLine(
        lineStartX: Int,
        lineStartY: Float,
        endPageHeight: Float,
        page: TextPage,
        lineTxt: StringBuilder,
        textPages: java.util.ArrayList<TextPage>,
        highLightLineBean: HighLightLineBean,
        segmentId: Int,
        chapterId: String,
    ): Pair<Int, Float> {
        var durX = lineStartX
        var durY = lineStartY
        if (getDp(18f) + durY > endPageHeight) {
            if (page.leftLineSize == 0) {
                page.leftLineSize = page.lineSize
            }
            page.text = lineTxt.toString()
            page.height = durY
            textPages.add(TextPage())
            lineTxt.clear()
            durX = paddingLeft
            durY = 0F
        }
        textPages.last().textLines.add(
            TextLine(
                isParagraphEnd = true,
                lineStyle = 6,
                segmentId = segmentId,
                chapterId = chapterId,
                isShowHighLight = true,
                highLightLineBean = highLightLineBean,
            )
        )
        textPages.last().hasHighLightLine = true
        durY += getDp(18f)
        textPages.last().height = durY
        return Pair(durX, durY)
    }

    /**
     * Adds a style 7 illustration line whose height equals visibleWidth, so the image takes a
     * square space. It has no page-break check: setTypeText calls it only after checking that the
     * square fits.
     */
    private fun addIllustrationTextLine(
        lineStartX: Int,
        lineStartY: Float,
        textPages: java.util.ArrayList<TextPage>,
        chapterIllustrationBean: ChapterIllustrationBean,
        segmentId: Int,
        chapterId: String,
        spaceSize: Float,
    ): Pair<Int, Float> {
        textPages.last().textLines.add(
            TextLine(
                isParagraphEnd = true,
                lineStyle = 7,
                segmentId = segmentId,
                chapterId = chapterId,
                chapterIllustrationBean = chapterIllustrationBean
            )
        )
        val durX = lineStartX
        var durY = lineStartY
        durY += visibleWidth
        textPages.last().hasIllustration = true
        textPages.last().chapterIllustrationBean = chapterIllustrationBean
        textPages.last().height = durY
        durY += spaceSize
        return Pair(durX, durY)
    }

    /**
     * A style 8 tip of tipHeight, which callers set to endPageHeight − durY. The cursor ends past
     * the limit, so the next line in setTypeText starts a new page.
     */
    private fun addIllustrationTipTextLine(
        lineStartX: Int,
        lineStartY: Float,
        textPages: java.util.ArrayList<TextPage>,
        chapterIllustrationBean: ChapterIllustrationBean,
        segmentId: Int,
        chapterId: String,
        spaceSize: Float,
        tipHeight: Float
    ): Pair<Int, Float> {
        textPages.last().textLines.add(
            TextLine(
                isParagraphEnd = true,
                lineStyle = 8,
                segmentId = segmentId,
                chapterId = chapterId,
                chapterIllustrationBean = chapterIllustrationBean,
                tipHeight = tipHeight
            )
        )
        val durX = lineStartX
        var durY = lineStartY
        durY += tipHeight
        textPages.last().height = durY
        durY += spaceSize
        return Pair(durX, durY)
    }

    /**
     * Appends a 56dp rare word line (style 3) with the same page-break rule, then marks the
     * matching characters of this paragraph on every page laid out so far. The line itself gets no
     * segmentId.
     */
    private fun addRareWordTextLine(
        lineStartX: Int,
        lineStartY: Float,
        endPageHeight: Float,
        page: TextPage,
        lineTxt: StringBuilder,
        textPages: java.util.ArrayList<TextPage>,
        rareWordBean: RareWordBean,
        segmentId: Int,
        spaceSize: Float
    ): Pair<Int, Float> {
        var durX = lineStartX
        var durY = lineStartY
        if (getDp(56f) + durY > endPageHeight) {
            if (page.leftLineSize == 0) {
                page.leftLineSize = page.lineSize
            }
            page.text = lineTxt.toString()
            page.height = durY
            textPages.add(TextPage())
            lineTxt.clear()
            durX = paddingLeft
            durY = 0F
        }
        textPages.last().textLines.add(
            TextLine(
                lineStyle = 3,
                rareWordBean = rareWordBean
            )
        )
        textPages.last().hasRareWord = true
        textPages.last().rareWordSegmentId = segmentId
        durY += getDp(56f)
        textPages.last().height = durY
        addRareWordCharBottomLine(
            segmentId,
            textPages,
            rareWordBean
        )
        durY += spaceSize
        return Pair(durX, durY)
    }

    /**
     * Sets isRareWord on each TextChar whose charData equals the bean's word, in all lines with
     * this segmentId across the pages.
     */
    private fun addRareWordCharBottomLine(
        segmentId: Int,
        textPages: java.util.ArrayList<TextPage>,
        rareWordBean: RareWordBean
    ) {
        val textLines =
            getTextLineListWithSegmentId(segmentId, textPages)
        if (textLines.isNotEmpty()) {
            textLines.forEach { textLine ->
                textLine.textChars.forEach {
                    if (it.charData == rareWordBean.word) {
                        it.isRareWord = true
                    }
                }
            }
        }
    }

    /**
     * The right edge is startX plus the same width-by-style rule as the StaticLayout. If the last
     * character ends past it, the overflow is split into equal shares: overflow 12 over 4 words
     * gives 3, and reverse positions 0 to 3 move left by 12, 9, 6 and 3. With no characters
     * nothing changes.
     */
    private fun exceed(startX: Int, textLine: TextLine, words: Array<String>, lineStyle: Int = 0) {
        val end =
            startX + visibleWidth.minus(if (lineStyle == 1) SizeUtils.dp2px(20f) else if (lineStyle >= 3) SizeUtils.dp2px(50f) else 0)
        val lastChar = textLine.textChars.lastOrNull() ?: return
        val endX = lastChar.end
        if (endX > end) {
            val wordWidth = (endX - end) / words.size
            for (index in words.indices) {
                val rChar = textLine.getTextCharReverseAt(index)
                rChar.start = rChar.start.minus(wordWidth * (words.size - index))
                rChar.end = rChar.end.minus(wordWidth * (words.size - index))
            }
        }
    }

    /**
     * Each indent character gets an equal share of the indent's measured width. Example: a width
     * of 120 over 2 characters gives 60 each. The body characters then start where the indent
     * ends, skipping as many words as the indent has characters.
     */
    private fun addCharsToLineFirst(
        startX: Int,
        textLine: TextLine,
        words: Array<String>,
        textPaint: TextPaint,
        bodyIndent: Float,
        lineStyle: Int = 0,
    ) {
        val desiredWidth = StaticLayout.getDesiredWidth(ReadBookConfig.paragraphIndent, textPaint)
        val d = desiredWidth / ReadBookConfig.paragraphIndent.length
        var x = 0f
        ReadBookConfig.paragraphIndent.toStringArray().forEach {
            textLine.textChars.add(
                TextChar(
                    charData = it,
                    start = startX + x,
                    end = startX + (x + d),
                )
            )
            x += d
        }
        if (words.size > ReadBookConfig.paragraphIndent.length) {
            addCharsToLineMiddle(
                startX,
                textLine,
                words.copyOfRange(ReadBookConfig.paragraphIndent.length, words.size),
                textPaint,
                bodyIndent,
                x,
                lineStyle,
            )
        }
    }

    /**
     * Each character's natural width is measured on its own, starting from startX1. The extra gap
     * makes the line fill the usable width, and exceed then pulls back any rounding overflow.
     */
    private fun addCharsToLineMiddle(
        startX: Int,
        textLine: TextLine,
        words: Array<String>,
        textPaint: TextPaint,
        bodyIndent: Float,
        startX1: Float,
        lineStyle: Int = 0,
    ) {
        var x = startX1
        // Gap between chars is the unused width divided over words.size − 1 gaps. With 1000
        // available, a 960 wide line and 21 chars, each gap is 2. With a single word the division
        // is by zero, but gap is never added because that word is also the last.
        val gap = (visibleWidth.minus(if (lineStyle == 1) SizeUtils.dp2px(20f) else if (lineStyle >= 3) SizeUtils.dp2px(50f) else 0)
                - bodyIndent) / (words.size - 1)
        words.forEachIndexed { index, char ->
            val cw = StaticLayout.getDesiredWidth(char, textPaint)
            var end = x + cw
            if (index != words.lastIndex) {
                end += gap
            }
            addCharToLine(startX, textLine, char, x, end)
            x = end
        }
        exceed(startX, textLine, words, lineStyle)
    }

    /**
     * Characters get their natural widths, starting at bodyIndent, which here is the centring
     * offset, with no gaps between them.
     */
    private fun addCharsToLineLast(
        startX: Int,
        textLine: TextLine,
        words: Array<String>,
        textPaint: TextPaint,
        bodyIndent: Float,
        lineStyle: Int = 0,
    ) {
        var x = bodyIndent
        words.forEach { char ->
            val cw = StaticLayout.getDesiredWidth(char, textPaint)
            addCharToLine(startX, textLine, char, x, x + cw)
            x += cw
        }
        exceed(startX, textLine, words, lineStyle)
    }

    /**
     * TextChar positions are stored as absolute x values by adding startX to the offsets inside
     * the line.
     */
    private fun addCharToLine(
        startX: Int,
        textLine: TextLine,
        char: String,
        x: Float,
        end: Float,
    ) {
        textLine.textChars.add(
            TextChar(
                charData = char,
                start = startX + x,
                end = startX + end,
            )
        )
    }

    /**
     * Recomputes paddings (dp to px) and the usable area, but only when both view sizes are known.
     * Example: a 2400px width with 48px paddings in double-page mode gives 1200 − 96 = 1104.
     */
    fun upLayout() {
        doublePage =
            if ((viewWidth > viewHeight || appCtx.isPad) && ReadBook.pageAnim() != 3) {
                AppConfig.doublePageHorizontal
            } else {
                false
            }
        if (viewWidth > 0 && viewHeight > 0) {
            ReadBookConfig.let {
                paddingLeft = SizeUtils.dp2px(it.paddingLeft.toFloat())
                paddingTop = SizeUtils.dp2px(it.paddingTop.toFloat())
                paddingRight = SizeUtils.dp2px(it.paddingRight.toFloat())
                paddingBottom = SizeUtils.dp2px(it.paddingBottom.toFloat())
            }
            visibleWidth = if (doublePage) {
                viewWidth / 2 - paddingLeft - paddingRight
            } else {
                viewWidth - paddingLeft - paddingRight
            }
            visibleHeight = viewHeight - paddingTop - paddingBottom
            visibleRight = viewWidth - paddingRight
            visibleBottom = paddingTop + visibleHeight
        }
    }

    /**
     * Sets the paints and spacings from ReadBookConfig first, then calls upLayout so the paddings
     * follow the same config.
     */
    fun upStyle() {
        ReadBookConfig.let {
            typeface = getTypeface(it.textFont)
            getPaints(typeface).let { pair ->
                titlePaint = pair.first
                contentPaint = pair.second
            }
            reviewPaint.color = it.textColor
            reviewPaint.letterSpacing = it.letterSpacing
            reviewPaint.typeface = Typeface.create(typeface, Typeface.NORMAL)
            reviewPaint.textSize = SizeUtils.dp2px(17f).toFloat()
            reviewPaint.isAntiAlias = true
            // Stored divided by 10 so it can be used directly as a line-height multiplier.
            lineSpacingExtra = it.lineSpacingExtra / 10f
            paragraphSpacing = it.paragraphSpacing.toFloat()
            titleTopSpacing = SizeUtils.dp2px(it.titleTopSpacing.toFloat())
            titleBottomSpacing = SizeUtils.dp2px(it.titleBottomSpacing.toFloat())
        }
        upLayout()
    }

    /**
     * A non-empty fontPath is loaded from file. Otherwise systemTypefaces chooses serif (1),
     * monospace (2) or sans serif. If loading fails, the saved font is reset to empty and sans
     * serif is returned.
     */
    private fun getTypeface(fontPath: String): Typeface {
        return kotlin.runCatching {
            when {
                fontPath.isNotEmpty() -> Typeface.createFromFile(fontPath)
                else ->
                    when (AppConfig.systemTypefaces) {
                        1 -> Typeface.SERIF
                        2 -> Typeface.MONOSPACE
                        else -> Typeface.SANS_SERIF
                    }
            }
        }.getOrElse {
            ReadBookConfig.textFont = ""
            ReadBookConfig.save()
            Typeface.SANS_SERIF
        } ?: Typeface.DEFAULT
    }

    /**
     * 设定当前样式
     */
    private fun getPaints(typeface: Typeface): Pair<TextPaint, TextPaint> {
        // The title paint is bold at textSize + titleSize dp (18 + 4 gives 22dp, 66px at 3×). The
        // content paint is normal weight at textSize dp. Both use the config's colours and letter
        // spacing.
        val bold = Typeface.create(typeface, Typeface.BOLD)
        val normal = Typeface.create(typeface, Typeface.NORMAL)
        return Pair(
            TextPaint().apply {
                color = ReadBookConfig.fontTitle
                letterSpacing = ReadBookConfig.letterSpacing
                this.typeface = bold
                textSize =
                    SizeUtils.dp2px((ReadBookConfig.textSize + ReadBookConfig.titleSize).toFloat()).toFloat()
                isAntiAlias = true
            },
            TextPaint().apply {
                color = ReadBookConfig.textColor
                letterSpacing = ReadBookConfig.letterSpacing
                this.typeface = normal
                textSize = SizeUtils.dp2px(ReadBookConfig.textSize.toFloat()).toFloat()
                isAntiAlias = true
            },
        )
    }


    /**
     * 更新View尺寸
     */
    fun upViewSize(width: Int, height: Int) {
        // Does nothing for zero or unchanged sizes. Otherwise it stores them, recomputes the
        // layout and posts true on the "upConfig" event.
        if (width > 0 && height > 0 && (width != viewWidth || height != viewHeight)) {
            viewWidth = width
            viewHeight = height
            upLayout()
            EventBus.get("upConfig").post(true)
        }
    }

    /**
     * Collects, in page order, every line with this segmentId from all pages; pages with no lines
     * are skipped.
     */
    fun getTextLineListWithSegmentId(
        segmentId: Int,
        textPages: java.util.ArrayList<TextPage>
    ): List<TextLine> {
        val textLines = arrayListOf<TextLine>()
        textPages.forEach {
            if (it.textLines.isNotEmpty()) {
                it.textLines.forEach { textLine ->
                    if (textLine.segmentId == segmentId) {
                        textLines.add(textLine)
                    }
                }
            }
        }
        return textLines
    }
}
