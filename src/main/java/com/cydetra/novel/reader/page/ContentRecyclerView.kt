/*
 * Shows reader pages as one continuous vertical list: handlePageData turns each TextPage from
 * pageFactory into IContentType items, and ContentTypeAdapter renders them. setContent resets the
 * list to one page and, when ReadBook.pageAnim() is 3, then queues the previous page and up to
 * three following pages. As the user scrolls, onScrolled works out which page owns the item near
 * the top, steps pageFactory's current page to it and appends further neighbours. newPreTextPage
 * and newNextTextPage record the earliest and latest pages already in the list, and the two range
 * checks use them to keep pages from being added twice. The public methods handle long-press
 * selection, read-aloud highlighting and single-item refreshes, and report events through
 * ActionListener, EventBus and the upView callback.
 */
package com.cydetra.novel.reader.page

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.zallario.base.utils.SpUtils
import com.zallario.base.utils.ToastUtil
import com.zalroro.common.bean.AttitudeBean
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.ChapterEndBookListBean
import com.zalroro.common.bean.ChapterIllustrationBean
import com.zalroro.common.bean.HighLightLineBean
import com.zalroro.common.util.TimeMemory
import com.cydetra.novel.reader.R
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.page.adapter.ContentTypeAdapter
import com.cydetra.novel.reader.page.entities.ContentBookEndData
import com.cydetra.novel.reader.page.entities.ContentBookInfoData
import com.cydetra.novel.reader.page.entities.ContentChapterCommentLineData
import com.cydetra.novel.reader.page.entities.ContentChapterEndAdData
import com.cydetra.novel.reader.page.entities.ContentChapterEndRecommendData
import com.cydetra.novel.reader.page.entities.ContentChapterPreviewData
import com.cydetra.novel.reader.page.entities.ContentChapterRewardTipData
import com.cydetra.novel.reader.page.entities.ContentErrorData
import com.cydetra.novel.reader.page.entities.ContentFeedAdData
import com.cydetra.novel.reader.page.entities.ContentFirstAdData
import com.cydetra.novel.reader.page.entities.ContentGodCommentLineData
import com.cydetra.novel.reader.page.entities.ContentHighLightData
import com.cydetra.novel.reader.page.entities.ContentIllustrationData
import com.cydetra.novel.reader.page.entities.ContentIllustrationLineData
import com.cydetra.novel.reader.page.entities.ContentIllustrationTipData
import com.cydetra.novel.reader.page.entities.ContentLineData
import com.cydetra.novel.reader.page.entities.ContentLoadData
import com.cydetra.novel.reader.page.entities.ContentQuickReadData
import com.cydetra.novel.reader.page.entities.ContentRareWordLineData
import com.cydetra.novel.reader.page.entities.ContentReviewData
import com.cydetra.novel.reader.page.entities.ContentReviewNewStyleData
import com.cydetra.novel.reader.page.entities.ContentRoleCardData
import com.cydetra.novel.reader.page.entities.ContentSpaceData
import com.cydetra.novel.reader.page.entities.ContentTalkData
import com.cydetra.novel.reader.page.entities.ContentTitleData
import com.cydetra.novel.reader.page.entities.IContentType
import com.cydetra.novel.reader.page.entities.TextLine
import com.cydetra.novel.reader.page.entities.TextPage
import com.cydetra.novel.reader.page.provider.ChapterProvider
import com.cydetra.novel.reader.page.provider.TextPageFactory
import com.cydetra.novel.reader.utils.ReaderDataAPI

import eventbus.EventBus

import java.util.ArrayList

/**
 * One adapter and one ReaderLayoutManager are created per view and kept for its whole life; they
 * are attached to the RecyclerView in setContent, not in the constructor, so nothing is laid out
 * before the first setContent call.
 */
class ContentRecyclerView : RecyclerView {

    // 当前显示的这一页
    private lateinit var textPage: TextPage

    // 最新的上一页
    private var newPreTextPage: TextPage? = null

    // 最新的下一页
    private var newNextTextPage: TextPage? = null

    /**
     * Layout positions are used directly as indexes into this adapter's data list everywhere
     * below, so any insertion shifts every stored position.
     */
    private var mContentAdapter = ContentTypeAdapter(ArrayList())
    private lateinit var mLayoutManager: ReaderLayoutManager
    /**
     * Must be assigned before setActionListener, before setContent in scroll mode and before the
     * first scroll event, because all of them read it and a lateinit read fails when it is unset.
     */
    lateinit var pageFactory: TextPageFactory
    /**
     * Host listener; every call through it is null-safe, so events are dropped until
     * setActionListener runs.
     */
    private var mActionListener: ActionListener? = null
    var callBack: CallBack? = null

    /**
     * OVER_SCROLL_NEVER turns off the edge glow at the top and bottom of the list.
     */
    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        mLayoutManager = ReaderLayoutManager(context)
        textPage = TextPage()
        overScrollMode = OVER_SCROLL_NEVER
    }

    // 添加下一节
    // 需要更新下一节的展示内容
    private fun addNextContent(newNextTextPage: TextPage) {
        // Appends the page's items at the end of the list without checking range, so callers must
        // pass isTrueRangeNextPage first or the same page would appear twice.
        val handlePageData = handlePageData(newNextTextPage)
        mContentAdapter.addData(handlePageData)
        // Recorded only after appending, so the next range check in the same caller compares
        // against this page; a page at or before it is then rejected.
        this.newNextTextPage = newNextTextPage
        LogUtils.dTag(
            "reader",
            "contentRv addNextContent style " + newNextTextPage.title + "  data size " + mContentAdapter.data.size + " " + newNextTextPage.text
        )
    }

    // 添加下一页
    private fun addNextPage() {
        // Adds up to three pages after the current one. Because addNextContent moves the mark each
        // time, each check is against the page just appended. Example: the mark is chapter 3 page
        // 5, nextPage is 3/6 and nextPlusPage is 4/0: both are appended and the mark ends at 4/0.
        // A page that is still loading is skipped rather than queued, and the mark stays before
        // it, so a later call can add it once loading ends.
        if (isTrueRangeNextPage(pageFactory.nextPage)) {
            val nextPage = pageFactory.nextPage
            if (!nextPage.isLoading) {
                addNextContent(nextPage)

                //case  查看是否还有nextPlusPage
                val nextPlusPage = pageFactory.nextPlusPage
                if (isTrueRangeNextPage(nextPlusPage)) {
                    if (!nextPlusPage.isLoading) {
                        addNextContent(nextPlusPage)
                    }
                }

                if (isTrueRangeNextPage(pageFactory.nextPlusPlusPage)) {
                    if (!pageFactory.nextPlusPlusPage.isLoading) {
                        addNextContent(pageFactory.nextPlusPlusPage)
                    }
                }
            }
        } else if (pageFactory.hasNext()) {
            val nextPage = pageFactory.nextPage
            //追加新的一页
            if (isTrueRangeNextPage(nextPage)) {
                if (!nextPage.isLoading) {
                    addNextContent(nextPage)
                }
            }
            //追加+1页

            val nextPlusPage = pageFactory.nextPlusPage
            if (isTrueRangeNextPage(nextPlusPage)) {
                if (!nextPlusPage.isLoading) {
                    addNextContent(nextPlusPage)
                }
            }

            //case  下一章内容还在加载中
            if (pageFactory.nextPlusPlusPage.isLoading) {
                // Shown on each call while that page is loading, and onScrolled calls this on each
                // change of top page, so the toast can repeat.
                ToastUtil.toast("下章内容加载中")
            }

            if (isTrueRangeNextPage(pageFactory.nextPlusPlusPage)) {
                if (!pageFactory.nextPlusPlusPage.isLoading) {
                    addNextContent(pageFactory.nextPlusPlusPage)

                }
            }
        }
    }

    //添加上一节
    private fun addPreContent(newPreTextPage: TextPage) {
        // Inserting at index 0 raises the adapter index of every existing item by the size of the
        // new list, so positions saved earlier, such as mLastFindListenIndex, no longer point at
        // the same items.
        val handlePageData = handlePageData(newPreTextPage)
        mContentAdapter.addData(0, handlePageData)
        this.newPreTextPage = newPreTextPage
        LogUtils.dTag(
            "reader",
            "contentRv addPreContent style " + newPreTextPage.title + "  data size " + mContentAdapter.data.size + " " + newPreTextPage.text
        )
    }

    //添加上一页
    private fun addPrePage() {
        // Adds at most one earlier page per call, unlike the three pages addNextPage can add, and
        // it also skips a page that is still loading.
        if (isTrueRangePrePage(pageFactory.prevPage)) {
            val prevPage = pageFactory.prevPage
            //追加前页
            if (!prevPage.isLoading) {
                addPreContent(prevPage)
            }
        } else if (pageFactory.hasPrev()) {
            val prevPage = pageFactory.prevPage
            //追加prePage
            if (isTrueRangePrePage(prevPage)) {
                if (!prevPage.isLoading) {
                    addPreContent(prevPage)
                }
            }
        }
    }

    // 滚动停止后上报可见页面，并同步插图页的显示状态
    private fun findCanReportData() {
        // Runs once scrolling settles in pageAnim mode 3 and walks the visible positions. Items of
        // itemType 6, 12 or 15 are reported only once more than half of the view is on screen;
        // itemType 9, 16 or 19 are reported as soon as they are visible. The isReport flag lives
        // on the shared pageData, so each page is reported once, by whichever of its items
        // qualifies first.
        val firstVisibleItem: Int = mLayoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem: Int = mLayoutManager.findLastVisibleItemPosition()
        var hasIllustrationView = false
        if (firstVisibleItem <= lastVisibleItem) {
            // The upper bound only keeps the index inside the data; the break at the bottom of the
            // loop actually stops the walk at lastVisibleItem.
            for (i in firstVisibleItem until mContentAdapter.data.size) {
                val childView = mLayoutManager.findViewByPosition(i)
                if (childView != null && childView.visibility == View.VISIBLE) {
                    val contentTypeEntity = mContentAdapter.data[i]
                    if (contentTypeEntity.itemType == 6
                        || contentTypeEntity.itemType == 12
                        || contentTypeEntity.itemType == 15
                    ) {
                        // 可见高度超过一半才上报
                        val rect = Rect()
                        childView.getGlobalVisibleRect(rect)
                        // Example: a child measured at 400 px with 250 px on screen gives 250 >
                        // 200 and is reported; with exactly 200 px on screen it is not reported
                        // yet.
                        if (rect.height() > childView.measuredHeight / 2) {
                            if (!contentTypeEntity.pageData.isReport) {
                                contentTypeEntity.pageData.isReport = true
                                // The ids are built by string concatenation, so a null book or
                                // chapter id becomes the text "null" and is not skipped.
                                ReaderDataAPI.reportCurrentTextPage(
                                    "" + ReadBook.book?.bookId,
                                    "" + ReadBook.curChapterId,
                                    contentTypeEntity.pageData
                                )
                                if (contentTypeEntity.itemType == 6) {
                                    mActionListener?.illustrationPageShow(contentTypeEntity.pageData.chapterIllustrationBean?.id)
                                }
                            }
                        }
                    } else if (contentTypeEntity.itemType == 9 || contentTypeEntity.itemType == 16 || contentTypeEntity.itemType == 19) {
                        if (!contentTypeEntity.pageData.isReport) {
                            contentTypeEntity.pageData.isReport = true
                            ReaderDataAPI.reportCurrentTextPage(
                                "" + ReadBook.book?.bookId,
                                "" + ReadBook.curChapterId,
                                contentTypeEntity.pageData
                            )
                            if (contentTypeEntity.pageData.hasIllustration) {
                                mActionListener?.illustrationPageShow(
                                    contentTypeEntity.pageData.chapterIllustrationBean?.id
                                )
                            }
                        }
                    }
                    // Checked for every visible item of any type, so a text line of a page with an
                    // illustration also keeps the hide callback from firing.
                    if (contentTypeEntity.pageData.hasIllustration) {
                        hasIllustrationView = true
                    }
                }
                if (i == lastVisibleItem) {
                    break
                }
            }
        }
        // Sent on each idle state that has no visible illustration page, whether or not a show was
        // sent before.
        if (!hasIllustrationView) {
            mActionListener?.illustrationPageHide()
        }
    }

    //处理页面展现数据
    private fun handlePageData(textPage: TextPage): MutableList<IContentType> {
        // pageStyle 0 expands into one item per text line, plus optional review header items and a
        // spacer. Every other listed style becomes a single item, and a style not listed gives an
        // empty list, so that page adds nothing to the adapter and can never become the top page
        // in onScrolled. Every item keeps a reference to its TextPage, which is how a list
        // position is mapped back to its page.
        val list = ArrayList<IContentType>()
        when (textPage.pageStyle) {
            0 -> {
                // 添加神评论
                if (textPage.isWithReview) {
                    list.add(ContentReviewData(textPage))
                }
                if (textPage.isWithNewStyleReview) {
                    list.add(ContentReviewNewStyleData(textPage))
                }
                textPage.textLines.forEachIndexed { lineIndex, item ->
                    if (lineIndex == 0 && (item.isFirst || item.isTitle) && ReadBook.pageAnim() == 3 && !item.lineHeightUpForScroll) {//标题上面加个空行
                        list.add(ContentSpaceData(textPage))
                    }
                    // lineStyle 1 to 9 each select a dedicated item class; any other value becomes
                    // a title item or a plain line item, depending on isTitle.
                    when (item.lineStyle) {
                        1 -> {
                            list.add(ContentGodCommentLineData(item, textPage))
                        }
                        2 -> {
                            list.add(ContentChapterCommentLineData(item, textPage))
                        }
                        3 -> {
                            list.add(ContentRareWordLineData(item, textPage))
                        }
                        4 -> {
                            list.add(ContentQuickReadData(item, textPage))
                        }
                        5 -> {
                            list.add(ContentTalkData(item, textPage))
                        }
                        6 -> {
                            list.add(ContentHighLightData(item, textPage))
                        }
                        7 -> {
                            list.add(ContentIllustrationLineData(item, textPage))
                        }
                        8 -> {
                            list.add(ContentIllustrationTipData(item, textPage))
                        }
                        9 -> {
                            list.add(ContentChapterRewardTipData(item, textPage))
                        }
                        else -> {
                            if (item.isTitle) {
                                list.add(ContentTitleData(item, textPage))
                            } else {
                                list.add(ContentLineData(item, textPage))
                            }
                        }
                    }
                }
            }
            1 -> {
                list.add(ContentBookInfoData(textPage))
            }
            2 -> {
                list.add(ContentBookEndData(textPage))
            }
            3 -> {
                list.add(ContentFeedAdData(textPage))
            }
            4 -> {
                list.add(ContentFirstAdData(textPage))
            }
            6 -> {
                list.add(ContentIllustrationData(textPage))
            }
            7 -> {
                list.add(ContentChapterEndRecommendData(textPage))
            }
            12 -> {
                list.add(ContentChapterPreviewData(textPage))
            }
            15 -> {
                list.add(ContentRoleCardData(textPage))
            }
            22 -> {
                list.add(ContentChapterEndAdData(textPage))
            }
            101 -> {
                list.add(ContentErrorData(textPage))
            }
        }
        return list
    }

    // 是 新章节上  但是页面位置大于我们的的NewNextPage
    private fun isTrueRangeNextPage(textPage: TextPage): Boolean {
        // Order is by chapterIndex, then by index within the chapter, and only a page strictly
        // after the mark passes. Example with mark 2/8: 2/8 gives false, 2/9 gives true, 3/0 gives
        // true, 1/20 gives false. A null mark accepts any page.
        if (newNextTextPage == null) {
            return true
        }
        //大于说明要更新
        if (textPage.chapterIndex > newNextTextPage!!.chapterIndex) {
            return true
        }

        if (textPage.chapterIndex == newNextTextPage!!.chapterIndex) {
            if (textPage.index > newNextTextPage!!.index) {
                return true
            }
        }
        return false
    }

    /**
     * Mirror of isTrueRangeNextPage: only a page strictly before newPreTextPage passes. Example
     * with mark 2/8: 2/7 gives true, 1/30 gives true, 2/8 gives false and 2/9 gives false.
     */
    private fun isTrueRangePrePage(textPage: TextPage): Boolean {
        if (newPreTextPage == null) {
            return true
        }
        //小于说明要更新
        if (textPage.chapterIndex < newPreTextPage!!.chapterIndex) {
            return true
        }

        if (textPage.chapterIndex == newPreTextPage!!.chapterIndex) {
            if (textPage.index < newPreTextPage!!.index) {
                return true
            }
        }
        return false
    }

    // 将当前页移动到  textPage
    private fun moveToCurTextPage(textPage: TextPage, isMoveNext: Boolean? = null) {
        // Steps pageFactory one page per recursive call until its curPage matches the target by
        // chapter and index. Example: cur 3/2 and target 3/5 step forward three times. isMoveNext
        // holds the direction of the previous step, so the walk stops instead of reversing once it
        // reaches or passes the target. The walk also stops at a page that is still loading, so
        // the factory can end short of the target.
        val curTextPage = pageFactory.curPage

        if (curTextPage.isLoading) {
            return
        }

        if (curTextPage.chapterIndex == textPage.chapterIndex && curTextPage.index == textPage.index) {
            return
        }

        if (isMoveNext == true) {
            if (curTextPage.chapterIndex == textPage.chapterIndex && curTextPage.index >= textPage.index) {
                return
            }
        }

        if (isMoveNext == false) {
            if (curTextPage.chapterIndex == textPage.chapterIndex && curTextPage.index <= textPage.index) {
                return
            }
        }

        val textPageMove: Boolean
        // Across chapters only chapterIndex decides the direction; once the chapters match, the
        // page indexes take over.
        if (textPage.chapterIndex == curTextPage.chapterIndex) {
            if (textPage.index <= curTextPage.index) {
                pageFactory.moveToPrev(false)
                textPageMove = false
            } else {
                pageFactory.moveToNext(false)
                textPageMove = true
            }
        } else {
            if (textPage.chapterIndex <= curTextPage.chapterIndex) {
                pageFactory.moveToPrev(false)
                textPageMove = false
            } else {
                pageFactory.moveToNext(false)
                textPageMove = true
            }
        }
        moveToCurTextPage(textPage, textPageMove)

        // Runs again as each recursive level returns, but only the first run can see the pending
        // flag. Assigning the property calls its setter, which also resets the read-aloud search
        // cursors. It is reached only when at least one step was taken, because the early returns
        // skip it.
        if (mNeedCheckUserAction) {
            mListenBookUserActionMode = true
            mNeedCheckUserAction = false
        }
        // Called once per level of recursion, each time with the current mode value.
        mActionListener?.setListenUserActionMode(mListenBookUserActionMode)
    }

    /**
     * Replaces the whole list with this one page's items. The render event is posted to the view's
     * message queue so it fires after this call returns; passing null or false for report skips
     * it.
     */
    private fun showContent(textPage: TextPage, report: Boolean? = true) {
        val handlePageData = handlePageData(textPage)
        mContentAdapter.setNewInstance(handlePageData)
        if (report == true) {
            this@ContentRecyclerView.post {
                EventBus.get("cur_page_render_success").post(true)
            }
        }
    }

    /**
     * Shows a single loading placeholder in place of the list; the marks and textPage are left as
     * they were.
     */
    private fun showLoadContent(textPage: TextPage) {
        val list = ArrayList<IContentType>()
        list.add(ContentLoadData(textPage))
        mContentAdapter.setNewInstance(list)
    }

    /**
     * Host-side hooks; nothing in this class calls them, they are only declared here.
     */
    interface CallBack {
        fun showMenu()

        //显示toast
        fun toast(message: String)

        fun clickBack()

        fun addBookShelf()

        fun isScroll(): Boolean

        fun getHeaderHeight(): Int
    }

    /**
     * The total watch time is saved each time a page of style 7 becomes current, while scrolling
     * or on a page turn (ReadView.turnPage).
     */
    fun upChapterEndRecommendShowTime() {
        // Overwrites the stored value with the current total instead of adding to it.
        SpUtils.putLong(
            "key_last_show_chapter_end_rec_time",
            TimeMemory.totalWatchTime
        )
    }
    /**
     * Every assignment, even of the same value, resets both read-aloud search cursors and clears
     * the pending drag check, so the next upScrollListenPage search starts from the top of the
     * list.
     */
    var mListenBookUserActionMode = false
        set(value) {
            lastListenChapterOffset = 0
            mLastFindListenIndex = 0
            mNeedCheckUserAction = false
            field = value
        }
    /**
     * Character offset of the read-aloud text inside its chapter; zeroed before every search in
     * upScrollListenPage.
     */
    private var lastListenChapterOffset = 0
    /**
     * Adapter position of the last matched read-aloud line; later matches and the spill-over
     * marking search forward from here.
     */
    private var mLastFindListenIndex = 0
    private var mNeedCheckUserAction = false//是否需要检测用户有无滑动，滑动过就进入用户交互模式
    /**
     * Called with the new top page each time onScrolled detects a page change, before pageFactory
     * is moved.
     */
    var upView: ((textPage: TextPage) -> Unit)? = null

    /**
     * When scrolling toward later content, the page is read one item below the first fully visible
     * item, unless that item is the last one. Example: first fully visible 10 of 50 items reads
     * item 11. When scrolling back, the page is read one item above it, unless the index is 0 or
     * 1: 5 becomes 4, and 1 stays 1. moveToCurTextPage must run before addNextPage or addPrePage,
     * because those read the factory's neighbours of its current page.
     */
    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        var firstVisibleItem: Int = mLayoutManager.findFirstCompletelyVisibleItemPosition()
        val lastVisibleItem: Int = mLayoutManager.findLastVisibleItemPosition()
        if (dy > 0) {
            if (firstVisibleItem != -1) {
                if (firstVisibleItem < mContentAdapter.data.size - 1) {
                    firstVisibleItem += 1
                }
                val contentType = mContentAdapter.data[firstVisibleItem]
                if (contentType.pageData != textPage) {
                    textPage = contentType.pageData
                    upView?.invoke(textPage)//改变我们的页面
                    moveToCurTextPage(textPage)
                    addNextPage()

                    if (textPage.pageStyle == 7) {
                        upChapterEndRecommendShowTime()
                    }
                    mActionListener?.fillScrollPage(textPage, true)
                }
                // 已滚动到底部且最后一项是书尾
                if (mContentAdapter.data[lastVisibleItem].itemType == 2) {
                    if (canScrollVertically(1) == false) {
                        EventBus.get("no_next_page").post(true)
                    }
                }
            }
        } else if (dy < 0) {
            // Stepping back is done before the -1 check, which is safe because a value of -1 is
            // never decremented (the step needs a value above 1).
            if (firstVisibleItem > 1) {
                firstVisibleItem -= 1
            }
            if (firstVisibleItem != -1) {
                val contentType = mContentAdapter.data[firstVisibleItem]
                if (contentType.pageData != textPage) {
                    textPage = contentType.pageData
                    upView?.invoke(textPage)//改变我们的页面
                    moveToCurTextPage(textPage)
                    addPrePage()

                    if (textPage.pageStyle == 7) {
                        upChapterEndRecommendShowTime()
                    }
                    mActionListener?.fillScrollPage(textPage, false)
                }
            }
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        // Reporting happens only in page mode 3 and only once the scroll comes to rest.
        if (state == SCROLL_STATE_IDLE && ReadBook.pageAnim() == 3) {
            findCanReportData()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Size changes are skipped while the menu is open, so the page is not reflowed then.
        if (mActionListener?.isMenuShowing() == true) {
            return
        }
        val pageHeaderHeight = context.resources.getDimensionPixelSize(R.dimen.page_view_header_height)
        // Example: h 2000 with a 120 px header gives 1880 px for text layout, and the current page
        // is then reformatted to that size.
        val tempH = h - pageHeaderHeight
        ChapterProvider.upViewSize(w, tempH)
        textPage.format()
    }

    /**
     * Every touch is sent to the listener before RecyclerView handles it. A move that RecyclerView
     * consumed sets mNeedCheckUserAction, which moveToCurTextPage later turns into user-action
     * mode on, while upScrollListenPage turns it into user-action mode off.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        mActionListener?.onTouchContent(e)
        val ret = super.onTouchEvent(e)
        if (ret && e.action == MotionEvent.ACTION_MOVE) {
            mNeedCheckUserAction = true
        }
        return ret
    }

    // 展示当前页的具体内容
    // 滚动模式下再追加上一页和后面几页
    fun setContent(textPage: TextPage, resetPageOffset: Boolean = true, report: Boolean? = true) {
        // The read-aloud cursors are reset on every call, so highlighting after new content
        // searches from the start of the list.
        lastListenChapterOffset = 0
        mLastFindListenIndex = 0

        // A loading page gets only the placeholder; the marks, textPage and neighbour appends are
        // left untouched until a call with loaded content.
        if (resetPageOffset && textPage.isLoading) {//当前页还在加载
            layoutManager = mLayoutManager
            adapter = mContentAdapter
            showLoadContent(textPage)
            return
        }
        if (resetPageOffset) {
            layoutManager = mLayoutManager
            adapter = mContentAdapter
            // 重设当前页
            this.textPage = textPage
            // Both marks start at the shown page, so only pages strictly before or after it pass
            // the range checks.
            newPreTextPage = textPage
            newNextTextPage = textPage
            showContent(textPage, report)
        }

        // With resetPageOffset false the existing list is kept and only the neighbours not yet
        // present are appended, since the marks reject pages that are already in it.
        if (ReadBook.pageAnim() == 3) {
            // Posted, so the factory's neighbour pages are read when the message runs rather than
            // at call time.
            post {
                //case 1 添加上一页
                if (textPage.pageStyle != 1) {//当前页不是新书封面
                    if (isTrueRangePrePage(pageFactory.prevPage))
                        if (!pageFactory.prevPage.isLoading) {//上一页没有加载
                            addPreContent(pageFactory.prevPage)
                        }
                }

                //case 2 添加下一页，那下一页就大于我们的NewNextTextPage就行
                if (isTrueRangeNextPage(pageFactory.nextPage)) {
                    if (!pageFactory.nextPage.isLoading) {//下一页没有加载
                        addNextContent(pageFactory.nextPage)
                    }
                }

                if (isTrueRangeNextPage(pageFactory.nextPlusPage)) {
                    if (!pageFactory.nextPlusPage.isLoading) {//下二页没有加载
                        addNextContent(pageFactory.nextPlusPage)
                    }
                }

                if (isTrueRangeNextPage(pageFactory.nextPlusPlusPage)) {
                    if (!pageFactory.nextPlusPlusPage.isLoading) {//下三页没有加载
                        addNextContent(pageFactory.nextPlusPlusPage)
                    }
                }
            }
        }
    }

    fun cancelSelect() {
        // 这里需要做一把清空
        val firstVisibleItem: Int = mLayoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem: Int = mLayoutManager.findLastVisibleItemPosition()
        // -1 means no item is laid out, so there is nothing to clear.
        if (firstVisibleItem == -1 || lastVisibleItem == -1) {
            return
        }

        // Only visible rows are cleared; long-pressed lines that have scrolled out of view stay
        // selected and will still appear in a later longPress result.
        for (i in firstVisibleItem..lastVisibleItem) {
            if (mContentAdapter.data[i].itemType == 0) {
                val textLine = (mContentAdapter.data[i] as ContentLineData).textLine
                if (textLine.isLongPress == true) {
                    textLine.isLongPress = false
                    for (j in 0 until textLine.textChars.size) {
                        textLine.textChars[j].selected = false
                    }
                }
                // Every visible plain line is rebound, whether or not its selection changed.
                mContentAdapter.notifyItemChanged(i)
            }
        }
    }

    fun freshReadAloudContent() {
        // Walks the whole list, not only the visible rows. itemType 0 and 13 are cast to line and
        // title items, and only lines flagged needFresh are rebound. The flag is not cleared here.
        mContentAdapter.data.forEachIndexed { index, item ->
            var textLine: TextLine? = null
            if (item.itemType == 0) {
                textLine = (item as ContentLineData).textLine
            }
            if (item.itemType == 13) {
                textLine = (item as ContentTitleData).textLine
            }
            if (textLine != null && textLine.needFresh == true) {
                mContentAdapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Implemented by the host. This class calls only a few of these methods itself;
     * setActionListener passes the same listener to the adapter for the item views.
     */
    interface ActionListener {
        fun onTouchContent(e: MotionEvent)
        fun setListenUserActionMode(isUserActionMode: Boolean)
        fun nextPage()
        fun clickMore(clickType: Int)
        fun showQuickReadDialog()
        fun openCategoryPage(categoryId: String?, categoryName: String?, categoryType: Int?)
        fun showCommentDialog(
            commentType: Int,
            content: String? = null,
            title: String? = null,
            count: Int? = null,
            illustrationId: Int? = null,
            attitudeBean: AttitudeBean? = null,
        )

        fun likeComment(
            commentId: String,
            commentType: Int = 2,
            value: Int = 1,
            isGod: Boolean = false,
        )

        fun cancelLikeComment(
            commentId: String,
            commentType: Int = 2,
            isGod: Boolean = false,
        )

        fun likeChapterPreview(previewId: String, likeStatus: Int)


        fun illustrationFirstPlay(id: Int)//插图第一次播放
        fun startIllustrationFullPlay(
            bean: ChapterIllustrationBean,
            position: Int,
        )

        fun illustrationPageShow(id: Int?)
        fun illustrationPageHide()
        fun openVipCenter(source: String)
        fun submitUserAttitude(curAttitudeType: Int, attitudeType: Int, busId: Int)
        fun startReadNewBook(bookBean: BookBean)

        fun likeIllustration(illustrationId: Int)
        fun cancelLikeIllustration(illustrationId: Int)

        fun goBookStore()
        fun retryLoadContent()
        fun removeNextPageAd()
        fun addBookShelf(bookId: String, traceInfo: String)
        fun scrollListenCurrentTextPage(userActionMode: Boolean)
        fun showUserReportDialog(type: Int, busId: String, content: String? = null)
        fun likeRoleCard(cardId: String, likeStatus: Int)

        fun likeHighLight(highlightId: String, likeStatus: Int)
        fun highLightLineClick(
            index: Int,
            highLightLineBean: HighLightLineBean,
        )
        fun isMenuShowing(): Boolean
        fun showFullScreenCoverDialog()
        fun dissIllustration(illustrationId: Int)
        fun cancelDissIllustration(illustrationId: Int)
        fun changeChapterEndRec(position: Int = 0)
        fun fillScrollPage(page: TextPage, isNext: Boolean)
        fun validKeyVolume()

    }

    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
        // Reads pageFactory for the adapter, so pageFactory must already be set when this is
        // called.
        mContentAdapter.setActionListener(actionListener)
        mContentAdapter.setPageFactory(pageFactory)
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // Halves both velocities so flings travel less far. Example: 8000 px/s becomes 4000, and
        // odd values truncate, so 8001 becomes 4000.
        return super.fling((velocityX * 0.5).toInt(), (velocityY * 0.5).toInt())
    }

    /**
     * y is compared with screen coordinates from getLocationOnScreen, so it must be a raw screen
     * y. The hit test takes the first visible row whose top and bottom both include y, so a pixel
     * on a shared edge goes to the upper row. Only plain line items (itemType 0) are selected, and
     * selection grows toward the paragraph's other end but never beyond the visible rows.
     */
    fun longPress(x: Float, y: Float, select: (String) -> Unit) {

        var firstVisibleItem: Int = mLayoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem: Int = mLayoutManager.findLastVisibleItemPosition()
        if (firstVisibleItem == -1 || lastVisibleItem == -1) {
            return
        }
        var touchPosition = -1
        for (i in firstVisibleItem..lastVisibleItem) {//这个循环找到我们所在的位置区域
            val childView = mLayoutManager.findViewByPosition(i)
            if (childView != null) {
                val location = IntArray(2)
                childView.getLocationOnScreen(location)
                val top = location[1]
                val bottom = top + childView.height
                if (bottom >= y && top <= y) {
                    touchPosition = i
                    break
                }
            }
        }

        if (touchPosition != -1) {
            if (mContentAdapter.data[touchPosition].itemType == 0) {
                val textLine = (mContentAdapter.data[touchPosition] as ContentLineData).textLine
                textLine.isLongPress = true
                for (j in 0 until textLine.textChars.size) {
                    textLine.textChars[j].selected = true
                }
                mContentAdapter.notifyItemChanged(touchPosition)

                if (textLine.isFirst) {
                    // If the touched line is both first and paragraph end, the range is
                    // touchPosition+1..touchPosition and is empty, so only that line is selected.
                    // Example: touch 7 as a first line with last visible 12 walks 8..12 and stops
                    // at the first paragraph end.
                    for (i in touchPosition + 1..if (textLine.isParagraphEnd) touchPosition else lastVisibleItem) {
                        if (mContentAdapter.data[i].itemType == 0) {
                            val textLine = (mContentAdapter.data[i] as ContentLineData).textLine
                            textLine.isLongPress = true
                            for (j in 0 until textLine.textChars.size) {
                                textLine.textChars[j].selected = true
                            }
                            mContentAdapter.notifyItemChanged(i)
                            if (textLine.isParagraphEnd) {
                                break
                            }
                        }
                    }
                } else if (textLine.isParagraphEnd) {
                    // The touched line ends a paragraph, so the walk goes upward and stops at the
                    // line that starts it, or at the first visible row.
                    for (i in touchPosition - 1 downTo firstVisibleItem) {
                        if (mContentAdapter.data[i].itemType == 0) {
                            val textLine = (mContentAdapter.data[i] as ContentLineData).textLine
                            textLine.isLongPress = true
                            for (j in 0 until textLine.textChars.size) {
                                textLine.textChars[j].selected = true
                            }
                            mContentAdapter.notifyItemChanged(i)
                            if (textLine.isFirst) {
                                break
                            }
                        }
                    }
                } else {//本页内
                    // For a line in the middle of a paragraph, the walk first goes down to the
                    // paragraph end and then up to its start, both limited to the visible rows.
                    for (i in touchPosition + 1..lastVisibleItem) {
                        if (mContentAdapter.data[i].itemType == 0) {
                            val textLine = (mContentAdapter.data[i] as ContentLineData).textLine
                            textLine.isLongPress = true
                            for (j in 0 until textLine.textChars.size) {
                                textLine.textChars[j].selected = true
                            }
                            mContentAdapter.notifyItemChanged(i)

                            if (textLine.isParagraphEnd) {
                                break
                            }
                        }
                    }
                    for (i in touchPosition - 1 downTo firstVisibleItem) {
                        if (mContentAdapter.data[i].itemType == 0) {
                            val textLine = (mContentAdapter.data[i] as ContentLineData).textLine
                            textLine.isLongPress = true
                            for (j in 0 until textLine.textChars.size) {
                                textLine.textChars[j].selected = true
                            }
                            mContentAdapter.notifyItemChanged(i)
                            if (textLine.isFirst) {
                                break
                            }
                        }
                    }
                }
            }
            // 拼接所有被选中行的文字
            val sb = StringBuilder()
            // Joins the text of every visible long-pressed line, including lines selected by an
            // earlier press that was not cancelled. It runs even when the touched row was not a
            // plain line, so the result may be empty.
            for (i in firstVisibleItem..lastVisibleItem) {
                val entry = mContentAdapter.data[i]
                if (entry.itemType == 0) {
                    val textLine = (entry as ContentLineData).textLine
                    if (textLine.isLongPress) {
                        sb.append(textLine.text)
                    }
                }
            }

            // Called only when some visible row contains y; otherwise select is never invoked.
            select.invoke(sb.toString())

        }
    }

    /**
     * Rebinds every talk item whose line carries an attitude bean with this id, so several rows
     * can refresh at once.
     */
    fun upAttitude(attitudeId: Int) {
        if (mContentAdapter.data.isEmpty()) {
            return
        }

        mContentAdapter.data.forEachIndexed { index, iContentType ->
            if (iContentType.itemType == 16) {
                val contentTalkData = iContentType as ContentTalkData
                val attitudeBean = contentTalkData.textLine.attitudeBean
                if (attitudeBean != null && attitudeBean.id == attitudeId) {
                    mContentAdapter.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * index is an adapter position, not a page index. The bean is stored on the item's shared
     * pageData and the row is rebound only when that position holds itemType 7.
     */
    fun upChapterEndRec(index: Int, chapterEndBookListBean: ChapterEndBookListBean) {
        if (mContentAdapter.data.isEmpty()) {
            return
        }
        if (index >= mContentAdapter.data.size) {
            return
        }
        val contentType = mContentAdapter.data[index]
        if (contentType.itemType == 7) {
            contentType.pageData.chapterEndBookListBean = chapterEndBookListBean
            mContentAdapter.notifyItemChanged(index)
        }
    }

    fun illustrationPageShow() {
        // Passes straight to the adapter, which keeps its own state for illustration playback.
        mContentAdapter.illustrationPageShow()
    }

    fun checkChapterEndAdCountDown() {
        // Passes straight to the adapter, which keeps its own state for the chapter-end ad
        // countdown.
        mContentAdapter.checkChapterEndAdCountDown()
    }
    fun upScrollListenPage(readContent: String, autoScroll: Boolean = false) {
        // First clears the old read-aloud marks on all plain lines, so at most one spoken passage
        // is highlighted and a failed lookup below leaves none.
        mContentAdapter.data.forEachIndexed { index, iContentType ->
            if (iContentType.itemType == 0) {
                val data = iContentType as ContentLineData
                if (data.textLine.isReadAloud) {
                    data.textLine.isReadAloud = false
                    for (j in 0 until data.textLine.textChars.size) {
                        data.textLine.textChars[j].selected = false
                    }
                    mContentAdapter.notifyItemChanged(index)
                }
            }
        }
        var chapterContent = ReadBook.curTextChapter?.content ?: ""//获取这个可用的内容
        var chapterTextChapter = ReadBook.curTextChapter
        LogUtils.dTag("ListenRead", "chapterContent length ${chapterTextChapter?.position} ${chapterContent.length}")
        // The text is looked for in the current chapter first, then in the previous one, then in
        // the next one; the first chapter that contains it wins.
        if (!chapterContent.contains(readContent)) {
            chapterContent = ReadBook.prevTextChapter?.content ?: ""//获取这个可用的内容
            chapterTextChapter = ReadBook.prevTextChapter
            LogUtils.dTag("ListenRead", "pre chapterContent length ${chapterTextChapter?.position} ${chapterContent.length}")
            if (!chapterContent.contains(readContent)) {
                chapterContent = ReadBook.nextTextChapter?.content ?: ""//获取这个可用的内容
                chapterTextChapter = ReadBook.nextTextChapter
                LogUtils.dTag("ListenRead", "next chapterContent length ${chapterTextChapter?.position} ${chapterContent.length}")
                if (!chapterContent.contains(readContent)) {
                    LogUtils.dTag("ListenRead", "no chapterContent contains")
                    if (autoScroll) {
                        mActionListener?.scrollListenCurrentTextPage(false)
                    }
                    return
                }
            }
        }
        // Reached when the chapter object is null but its empty fallback content still matched,
        // for example when readContent is empty.
        if (chapterTextChapter == null) {
            if (autoScroll) {
                mActionListener?.scrollListenCurrentTextPage(false)
            }
            return
        }
        // Both cursors are reset, so indexOf always finds the first occurrence in the chapter,
        // even when the same sentence appears twice.
        lastListenChapterOffset = 0
        mLastFindListenIndex = 0
        lastListenChapterOffset =
            chapterContent.indexOf(readContent, startIndex = lastListenChapterOffset)
        val pageIndex = chapterTextChapter.getPageIndexByCharIndex(lastListenChapterOffset,true)
        val chapterPage = chapterTextChapter.getPage(pageIndex)
        // Example: readContent found at 1500 and the page text found at 1200 gives offsetInPage
        // 300. A null page searches for the empty string, which indexOf finds at 0, so the offset
        // is then the chapter offset itself.
        val pageStartIndex = chapterContent.indexOf(chapterPage?.text ?: "")


        val offsetInPage = lastListenChapterOffset - pageStartIndex
        val showPageChapter = chapterPage?.chapterIndex
        var showPage = pageFactory.curPage//决策我们显示的Page
        // The listener is told true whenever the factory's current page is the target; false is
        // sent only for auto-scroll, where the host is then expected to follow the voice.
        if (pageFactory.curPage.index == pageIndex&&showPageChapter==pageFactory.curPage.chapterIndex) {
            showPage = pageFactory.curPage

            mActionListener?.scrollListenCurrentTextPage(true)
        } else {
            if (autoScroll) {
                mActionListener?.scrollListenCurrentTextPage(false)
            }
        }

        // The previous page is checked before the current one, and the first match of both index
        // and chapter decides the page. If none of the five loaded pages matches, the method ends
        // with the old marks already cleared.
        if (pageFactory.prevPage.index == pageIndex&&showPageChapter==pageFactory.prevPage.chapterIndex) {
            showPage = pageFactory.prevPage
        } else if (pageFactory.nextPage.index == pageIndex&&showPageChapter==pageFactory.nextPage.chapterIndex) {
            showPage = pageFactory.nextPage
        } else if (pageFactory.nextPlusPage.index == pageIndex&&showPageChapter==pageFactory.nextPlusPage.chapterIndex) {
            showPage = pageFactory.nextPlusPage
        } else if (pageFactory.nextPlusPlusPage.index == pageIndex&&showPageChapter==pageFactory.nextPlusPlusPage.chapterIndex) {
            showPage = pageFactory.nextPlusPlusPage
        } else if (pageFactory.curPage.index == pageIndex&&showPageChapter==pageFactory.curPage.chapterIndex) {
            showPage = pageFactory.curPage
        } else {
            return
        }

        // 第一条朗读行在列表中的位置
        var firstReadAloudPosition: Int? = null

        LogUtils.dTag("ListenRead", "showPage=${showPage.index} showPageChapter=${showPage.chapterIndex} fistline=${firstReadAloudPosition} pageindex=${pageIndex} mLastFindListenIndex=${mLastFindListenIndex}")

        // upPageAloudSpan marks the page's own lines and returns how many characters it marked;
        // that count decides how much text spills onto later rows.
        val markedCount = showPage.upPageAloudSpan(offsetInPage, readContent)

        var firstFound = false
        //把showPage中正在朗读的行同步到列表数据
        showPage.textLines.forEach { item ->
            if (!item.isReadAloud) {
                // Only lines the page marked are synced; each one is matched to list rows by
                // segmentId and text, searching forward from the last match.
                return@forEach
            }
            // The loop does not break on a match, so every later row with the same segmentId and
            // text is marked too, and the cursor ends on the last of them.
            for (i in mLastFindListenIndex until mContentAdapter.data.size) {
                if (mContentAdapter.data[i].itemType == 0) {
                    val data = mContentAdapter.data[i] as ContentLineData
                    if (data.textLine.segmentId == item.segmentId && data.textLine.text == item.text) {
                        if (!firstFound) {
                            firstReadAloudPosition = i
                            LogUtils.dTag("ListenRead", "firstLine=${i} text=${data.textLine.text}")
                            firstFound = true
                        }
                        data.textLine.isReadAloud = true
                        LogUtils.dTag("ListenRead", "read aloud index=$i text=${data.textLine.text}")
                        data.textLine.textChars.forEachIndexed { index, textChar ->
                            if (index < item.textChars.size) {
                                // Per-character selection is copied index by index and never reads
                                // past the shorter of the two character arrays.
                                textChar.selected = item.textChars[index].selected
                            }
                        }
                        mContentAdapter.notifyItemChanged(i)
                        mLastFindListenIndex = i
                    }
                }
            }
        }
        // 朗读内容超出本页的部分，继续在后面的行里标记
        var readAloudCount = readContent.length - markedCount
        // Example: 120 spoken characters with 80 marked on the page leaves 40 to spill forward. If
        // nothing was marked on the page, no spill is done.
        if (markedCount == 0) {
            readAloudCount = 0
        }
        var lastReadAloudIndex = mLastFindListenIndex

        // Example with 40 left: a 30-character row is fully selected, leaving 10, and the next row
        // gets its first 10 characters. If no row matched, the cursor is still 0, so the spill
        // starts at position 1.
        for (i in mLastFindListenIndex + 1 until mContentAdapter.data.size) {
            if (readAloudCount <= 0) {
                break
            }
            if (mContentAdapter.data[i].itemType == 0) {
                val data = mContentAdapter.data[i] as ContentLineData
                data.textLine.isReadAloud = true
                for (j in 0 until data.textLine.textChars.size) {
                    if (readAloudCount > 0) {
                        readAloudCount--
                        data.textLine.textChars[j].selected = true
                    }
                }
                mContentAdapter.notifyItemChanged(i)
                lastReadAloudIndex = i
            }
        }
        var lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition()
        // Scrolling is only considered when the highlighted text reaches or passes the last fully
        // visible row.
        if (firstReadAloudPosition != null && lastReadAloudIndex >= lastVisibleItem) {//大于屏幕尺寸，需要滚动的时候才要滚动
            // A drag since the last check switches user-action mode off here, which is the
            // opposite of moveToCurTextPage, so auto-follow resumes.
            if (mNeedCheckUserAction) {
                mListenBookUserActionMode = false
                mNeedCheckUserAction = false
            }
            if(mListenBookUserActionMode){
                return
            }else{
                // Scrolls to the first highlighted row, not the last one, so the start of the
                // spoken passage comes into view.
                smoothScrollToPosition(firstReadAloudPosition!!)
            }
        }
        LogUtils.dTag("ListenRead", "lastVisiblePosition=${lastVisibleItem} fistline=${firstReadAloudPosition} pageindex=${pageIndex}")
    }
}
