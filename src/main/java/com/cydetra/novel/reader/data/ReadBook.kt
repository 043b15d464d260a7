/*
 * Holds the reader's single global reading state: the open book, its chapter list, the current
 * chapter index and read position, and up to three laid-out chapters (previous, current, next).
 * Navigation calls update the index and position, shift or clear the three chapter slots, save
 * progress through saveRead and ask loadContent to fill any empty slot. loadContent reads cached
 * text through BookHelp or asks the CallBack to download it. Text comes back through
 * contentLoadFinish, which strips HTML, lays out pages through ChapterProvider and stores the
 * result in the slot matching its offset from durChapterIndex. upData must run after
 * bookChapterList is set, because every range check uses chapterSize.
 */
package com.cydetra.novel.reader.data

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.annotation.Keep
import config.AppState
import eventbus.EventBus
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.zallario.base.utils.SpUtils
import com.sensorsdata.analytics.android.sdk.util.NetworkUtils
import com.zalroro.common.bean.ChapterEndBookListBean
import com.zalroro.common.bean.ChapterInfoBean
import com.zalroro.common.util.DebugLog
import com.zalroro.common.util.TimeMemory
import com.zalroro.peanut.videoAd.manager.TaskConfigManager
import com.cydetra.novel.reader.application.appViewModel
import com.cydetra.novel.reader.bean.BookDetailsBean
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.coroutine.Coroutine
import com.cydetra.novel.reader.data.db.entity.Book
import com.cydetra.novel.reader.data.db.entity.BookChapter
import com.cydetra.novel.reader.ext.load
import com.cydetra.novel.reader.page.entities.TextChapter
import com.cydetra.novel.reader.page.entities.TextPage
import com.cydetra.novel.reader.page.provider.ChapterProvider
import com.cydetra.novel.reader.repo.ReaderRepository
import com.cydetra.novel.reader.utils.BookHelp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

@SuppressLint("StaticFieldLeak")
object ReadBook : CoroutineScope by MainScope() {
    var book: Book? = null
    /**
     * Copied from bookChapterList.size only in upData; skipToChapter, loadContent, download and
     * moveToNextChapter check bounds against this value, not against the list.
     */
    var chapterSize = 0
    var msg: String? = null

    var bookChapterList: List<BookChapter> = arrayListOf()
    var durChapterIndex = 0 //当前阅读到第几章

    /**
     * Slots are relative to durChapterIndex: contentLoadFinish only fills an index within one of
     * it, and the move methods rotate the slots.
     */
    var prevTextChapter: TextChapter? = null
    var curTextChapter: TextChapter? = null
    var nextTextChapter: TextChapter? = null
    var callBack: CallBack? = null
    /**
     * Read position inside the current chapter, passed to getPageByReadPos,
     * getPageIndexByCharIndex and getNextPageLength; when no chapter is laid out, durPageIndex
     * treats it as a page index.
     */
    var durChapterPos = 0
        set(value) {
            DebugLog.log("pageFactory", "set durChapterPos $field, $value")
            field = value
        }
    var durChapterRealPos = 0 //真实的True pos
    var currentHistoryTotalReadTime: Long = 0
    var coverBitmap: Bitmap? = null
    var bgDrawable: Drawable? = null
    var themeName: String? = null
    var bookDetailBean: BookDetailsBean? = null
    var bookProspectReview: String? = ""//书籍概述
    var bookNewStyleReview: String? = ""//书籍评论
    var needShowWblFeed = false//是否显示wbl广告
    private val mReaderRepository by lazy { ReaderRepository() }

    /**
     * The fetched end-of-chapter book list; addChapterEndRecTextPage sets it back to null once it
     * is attached, which lets canFetchChapterEndRecommend allow another fetch.
     */
    var chapterEndBookListBean: ChapterEndBookListBean? = null

    /**
     * All four conditions must hold, and a missing config gives false; for example, with exp_space
     * 600, totalWatchTime 1000 and a stored last time of 300, the gap of 700 passes.
     */
    private fun canShowChapterEndRecommend(): Boolean {
        val chapterEndRec = TaskConfigManager.getAppConfig().chapter_end_rec ?: return false
        val lastShowChapterEndRecTime = SpUtils.getLong("key_last_show_chapter_end_rec_time")
        val expTimeValue = TimeMemory.totalWatchTime - lastShowChapterEndRecTime > chapterEndRec.exp_space
        return durChapterIndex > chapterEndRec.cur_chapter && TimeMemory.watchTimeSession > chapterEndRec.read_time && expTimeValue && chapterEndBookListBean != null
    }

    /**
     * Out-of-range indices, for example before the chapter list is loaded, give "" and 0 instead
     * of throwing.
     */
    val curChapterName: String get() = if (durChapterIndex >= 0 && durChapterIndex < bookChapterList.size) bookChapterList[durChapterIndex].title else ""
    val curChapterId: Long get() = if (durChapterIndex >= 0 && durChapterIndex < bookChapterList.size) bookChapterList[durChapterIndex].chapterId else 0

    /**
     * 当前页面下标
     */
    val durPageIndex: Int
        get() {
            // Falls back to durChapterPos itself when the current chapter isn't laid out yet.
            return curTextChapter?.getPageIndexByCharIndex(durChapterPos) ?: durChapterPos
        }

    /**
     * 是否使用可读缓存
     */
    fun isUseCache(bookId: Long): Boolean {
        // Needs the same bookId and also the same current user id as the book's userId.
        return book?.bookId == bookId && StringUtils.equals(appViewModel.getUserId(), book?.userId)
    }

    fun pageAnim() = ReadBookConfig.pageAnim

    /**
     * 更新阅读记录
     */
    fun saveRead() {
        // Field values are read inside the async block and written to the book row, so what is
        // stored is whatever they hold when the block runs.
        Coroutine.async {
            book?.let { book ->
                book.durChapterIndex = durChapterIndex
                book.durChapterId = curChapterId
                val page = curTextChapter?.getPageByReadPos(durChapterPos)
                // When the page at the read position has style 3 or 22, the stored position is one
                // past the in-memory one.
                if (page?.pageStyle == 3 || page?.pageStyle == 22) {
                    book.durChapterPos = durChapterPos + 1
                } else {
                    book.durChapterPos = durChapterPos
                }
                book.durChapterRealPos = durChapterRealPos
                // lastListen is true only while the listen proxy is playing this same book.
                book.lastListen = TimeMemory.listenProxy?.isListening == true && TimeMemory.listenProxy?.listenBookId == book.bookId.toString()
                BookDatabase.get().bookDao.insert(book)
            }
        }
    }

    /**
     * 加载封面
     */
    fun setCover(cover: String?) {
        // A null cover does nothing; coverBitmap is set only when the load callback delivers a
        // bitmap.
        cover?.let {
            it.load { bitmap ->
                coverBitmap = bitmap
            }
        }
    }

    /**
     * 获取当前章节文本
     */
    fun textChapter(index: Int = 0): TextChapter? {
        // Offsets -1, 0 and 1 map to the three slots; any other value gives null.
        return when (index) {
            -1 -> prevTextChapter
            0 -> curTextChapter
            1 -> nextTextChapter
            else -> null
        }
    }

    /**
     * 跳转到指定章节阅读
     */
    fun skipToChapter(chapterIndex: Int, pos: Int = 0, success: (() -> Unit)? = null) {
        // An out-of-range chapter is ignored silently and success is never called.
        if (chapterIndex < 0 || chapterIndex >= chapterSize) {
            return
        }
        // The old chapter's slots are emptied and the view redrawn before the index changes, so
        // pages from the previous chapter aren't shown while the new one loads.
        clearTextChapter()
        callBack?.upContent()
        this.durChapterIndex = chapterIndex
        // Chapter 0 at position 0 is stored as position 1.
        durChapterPos = if (chapterIndex == 0 && pos == 0) {
            1
        } else {
            pos
        }
        // curTextChapter was just nulled by clearTextChapter, so this evaluates to 0.
        durChapterRealPos = curTextChapter?.getReadRealLength(chapterIndex) ?: 0
        saveRead()
        // Loads the new chapter and both neighbours; success runs once the current one is laid
        // out.
        loadContent(true, success)
    }

    /**
     * 跳章；正在听这本书时，新章节排好后回调 needRePlay，播放从新章节开始
     */
    fun skipToChapter(chapterIndex: Int, pos: Int, callBack: SkipCallback) {
        // needRePlay fires only if the listen proxy is playing this book when the new chapter
        // finishes loading.
        skipToChapter(chapterIndex, pos) {
            val listen = TimeMemory.listenProxy
            if (listen?.isListening == true && listen.listenBookId == book?.bookId.toString()) callBack.needRePlay()
        }
    }

    /** 听书中跳了章，播放要从新章节开始 */
    var curChapterReadSkip = false

    interface SkipCallback {
        fun needRePlay()
    }

    /**
     * 跳转到指定页数
     */
    fun skipToPage(pageIndex: Int, success: (() -> Unit)? = null) {
        // Converts a page index to a read length through the laid-out chapter; without one, the
        // page index itself is stored.
        durChapterPos = curTextChapter?.getReadLength(pageIndex) ?: pageIndex
        durChapterRealPos = curTextChapter?.getReadRealLength(pageIndex) ?: pageIndex
        // Redraws and then runs curPageChanged, so the chapter-end page check and preloading
        // happen on every page jump.
        callBack?.upContent(success = { success?.invoke() })
        curPageChanged()
        saveRead()
    }

    /**
     * Same conversion as skipToPage but without a redraw; progress is saved before the page-change
     * callbacks run.
     */
    fun setPageIndex(pageIndex: Int) {
        durChapterPos = curTextChapter?.getReadLength(pageIndex) ?: pageIndex
        durChapterRealPos = curTextChapter?.getReadRealLength(pageIndex) ?: pageIndex
        DebugLog.log("pageFactory", "setPageIndex $durPageIndex, $durChapterPos")
        saveRead()
        curPageChanged()
    }

    /**
     * chapterSize is taken from the current bookChapterList, so the list must already hold this
     * book's chapters.
     */
    fun upData(book: Book) {
        this.book = book
        chapterSize = bookChapterList.size
        durChapterIndex = book.durChapterIndex
        durChapterPos = book.durChapterPos
        durChapterRealPos = book.durChapterRealPos
        clearTextChapter()
    }

    /**
     * An unchanged message, including null to null, causes no redraw.
     */
    fun upMsg(msg: String?) {
        if (this.msg != msg) {
            this.msg = msg
            callBack?.upContent()
        }
    }

    /**
     * The current chapter loads with a redraw and success; neighbours load with upContent false so
     * they don't redraw, and onlyCurChapter skips them.
     */
    fun loadContent(resetPageOffset: Boolean, success: (() -> Unit)? = null, onlyCurChapter: Boolean = false) {
        loadContent(durChapterIndex, resetPageOffset = resetPageOffset, success = { success?.invoke() })
        if (onlyCurChapter) {
            return
        }
        loadContent(durChapterIndex + 1, false)
        loadContent(durChapterIndex - 1, false)
    }

    /**
     * 加载指定章节的正文，本地没有时下载
     */
    private fun loadContent(index: Int, upContent: Boolean = true, resetPageOffset: Boolean = false, success: (() -> Unit)? = null) {
        // Indices outside the chapters, such as -1 when on chapter 0, are ignored, so loading
        // neighbours at either end needs no extra checks.
        if (index in 0 until chapterSize) {
            Coroutine.async {
                val chapter = bookChapterList[index]
                // Cached content goes straight to layout; a null result falls through to download.
                BookHelp.getContent(book!!, chapter)?.let {
                    contentLoadFinish(chapter.novelId, chapter.chapterId, chapter.index, chapter.title, it, upContent, resetPageOffset, success = { success?.invoke() })
                } ?: download(index, resetPageOffset, upContent, success)
            }
        }
    }

    /**
     * 章节数据获取成功
     */
    fun contentLoadFinish(bookId: Long, chapterId: Long, index: Int, title: String, content: String, upContent: Boolean = true, resetPageOffset: Boolean, errorMessage: String? = "", success: (() -> Unit)? = null) {
        Coroutine.async {
            // 只处理当前章节及其前后一章
            if (index !in durChapterIndex - 1..durChapterIndex + 1) {
                return@async
            }
            val chapter: TextChapter
            if (!errorMessage.isNullOrEmpty()) {
                // A non-empty errorMessage produces a chapter with no text and no pages that
                // carries the error.
                chapter = TextChapter(index, title, "", arrayListOf(), book?.totalChapterNum ?: 0, 0, false, true, errorMessage)
            } else {
                val contentList = arrayListOf<String>()
                // Tags become newlines or are stripped by htmlReg first; escaped "&lt;"/"&gt;" are
                // unescaped afterwards, so they stay as text.
                val replaceContent = content.replace("&nbsp;", "").replace("<p>", "\n").replace("</p>", "\n").replace("<br>", "\n")
                // Example: "<p>Hi&nbsp;there</p>" becomes "\nHithere\n"; any remaining tag matched
                // by htmlReg is then removed at every occurrence.
                val regList = RegexUtils.getMatches(htmlReg, replaceContent)
                var tempContent = replaceContent
                regList.forEach {
                    tempContent = tempContent.replace(it, "")
                }
                tempContent = tempContent.replace("&lt;", "<").replace("&gt;", ">")
                tempContent.split("\n").forEach {
                    // Trims ASCII control characters, spaces and full-width spaces; blank lines
                    // are dropped and each kept line gets the configured indent.
                    val str = it.trim { s -> s <= ' ' || s == '　' }
                    if (str.isNotEmpty()) {
                        contentList.add(ReadBookConfig.paragraphIndent + str)
                    }
                }

                // Reuses chapter info already held in the slot with the same offset, so relaying
                // out a chapter needs no network call.
                var chapterInfoBean: ChapterInfoBean? = when (index - durChapterIndex) {
                    -1 -> prevTextChapter?.chapterInfoBean
                    0 -> curTextChapter?.chapterInfoBean
                    1 -> nextTextChapter?.chapterInfoBean
                    else -> null
                }
                // Fetched only when the network is up; any exception gives null and layout goes on
                // without chapter info.
                if (chapterInfoBean == null && NetworkUtils.isNetworkAvailable(AppState.context)) {
                    chapterInfoBean = try {
                        mReaderRepository.fetchChapterInfoBean(chapterId)
                    } catch (e: Exception) {
                        null
                    }
                }
                chapter = ChapterProvider.getTextChapter(index, title, contentList, book?.totalChapterNum ?: 0, chapterInfoBean, chapterId, bookId)
                chapter.chapterInfoBean = chapterInfoBean
            }
            // Only the current slot also refreshes the menu, fires the page-change callbacks and
            // notifies contentLoadFinish.
            when (index - durChapterIndex) {
                -1 -> {
                    prevTextChapter = chapter
                    if (upContent) callBack?.upContent(-1, resetPageOffset)
                }
                1 -> {
                    nextTextChapter = chapter
                    if (upContent) callBack?.upContent(1, resetPageOffset)
                }
                0 -> {
                    curTextChapter = chapter
                    if (upContent) callBack?.upContent(0, resetPageOffset)
                    callBack?.upMenuView()
                    curPageChanged(upContent)
                    callBack?.contentLoadFinish()
                }
            }
        }.onError {
            // An exception here is only printed, and the success callbacks below are not invoked.
            it.printStackTrace()
        }.onSuccess {
            success?.invoke()
            // A success stored by download for this index is removed as it runs, so it fires at
            // most once.
            downloadSuccess.remove(index)?.invoke()
        }
    }

    /** 下载中的章节完成后要回调的 success，按章节下标 */
    private val downloadSuccess = java.util.concurrent.ConcurrentHashMap<Int, () -> Unit>()

    /**
     * Matches a tag such as <b> or </b> (the trailing lazy .*? matches nothing) or a self-closing
     * tag ending in " />".
     */
    private val htmlReg = "<(\\S*?)[^>]*>.*?|<.*? />"

    /**
     * 下载正文
     */
    private fun download(index: Int, resetPageOffset: Boolean = false, upContent: Boolean = false, success: (() -> Unit)? = null) {
        if (index < 0 || index >= chapterSize) {
            return
        }
        book?.let {
            Coroutine.async {
                // Keyed by chapter index, so a later download request for the same index replaces
                // the earlier success.
                success?.let { downloadSuccess[index] = it }
                // The actual fetch is left to the CallBack, whose default loadContent does
                // nothing.
                callBack?.loadContent(index, resetPageOffset, upContent)
            }
        }
    }

    /**
     * 加载上一章
     */
    fun moveToPrevChapter(upContent: Boolean, useLastRead: Boolean = true): Boolean {
        return if (durChapterIndex > 0) {
            // Going back resumes at the previous chapter's last read length when useLastRead is
            // set; otherwise it starts at 0.
            durChapterPos = if (useLastRead) prevTextChapter?.lastReadLength ?: 0 else 0
            durChapterRealPos = if (useLastRead) prevTextChapter?.lastReadRealLength ?: 0 else 0
            durChapterIndex--
            nextTextChapter = curTextChapter
            curTextChapter = prevTextChapter
            prevTextChapter = null
            curTextChapter?.let {
                if (upContent)
                    callBack?.upContent()
            } ?: loadContent(durChapterIndex, upContent)
            // Only the new previous neighbour needs loading; the old current chapter moved into
            // the next slot.
            loadContent(durChapterIndex - 1, upContent)
            saveRead()
            callBack?.upMenuView()
            curPageChanged(true)
            true
        } else {
            false
        }
    }

    fun canFetchChapterEndRecommend(): Boolean {
        val chapterEndRec = TaskConfigManager.getAppConfig().chapter_end_rec ?: return false
        // A fetch is allowed once past cur_chapter and while no list is waiting to be shown.
        return durChapterIndex > chapterEndRec.cur_chapter && chapterEndBookListBean == null
    }

    /**
     * 添加章节推荐页面
     */
    fun addChapterEndRecTextPage() {
        if (canShowChapterEndRecommend()) {
            // Nothing is added when the chapter has no pages or already has its end page; a null
            // hasChapterEnd also returns.
            if (curTextChapter?.pages.isNullOrEmpty() || curTextChapter?.hasChapterEnd != false) {
                return
            }
        } else {
            return
        }
        val lastPage = curTextChapter!!.pages.last()
        var noCardInLastTwoPages = false
        // With two or fewer pages noCardInLastTwoPages stays false, so nothing is added; with
        // more, neither of the last two pages may have style 6, 12 or 15.
        if (curTextChapter!!.pages.size > 2) {
            val finalPage = curTextChapter!!.pages[curTextChapter!!.pages.size - 1]
            val finalPageIsCard = finalPage.pageStyle == 6 || finalPage.pageStyle == 12 || finalPage.pageStyle == 15

            val secondLastPage = curTextChapter!!.pages[curTextChapter!!.pages.size - 2]
            val secondLastPageIsCard = secondLastPage.pageStyle == 6 || secondLastPage.pageStyle == 12 || secondLastPage.pageStyle == 15

            noCardInLastTwoPages = !finalPageIsCard && !secondLastPageIsCard
        }
        if (!noCardInLastTwoPages) {
            return
        }
        // A trailing style-22 page is removed before the recommendation page is placed.
        if (lastPage.pageStyle == 22) {
            curTextChapter!!.pages.removeAt(curTextChapter!!.pages.size - 1)
        }
        val tempLastPage = curTextChapter!!.pages.last()
        // Example: a last page with index 9 and style 3 gets the new page inserted before it with
        // index 9 and moves to index 10; other styles get the new page appended with index 10.
        if (tempLastPage.pageStyle == 3 || tempLastPage.pageStyle == 12) {
            val newPage = TextPage(tempLastPage.index, "", chapterIndex = curTextChapter!!.position, pageStyle = 7, chapterEndBookListBean = chapterEndBookListBean)
            curTextChapter?.pages?.add(tempLastPage.index, newPage)
            tempLastPage.index += 1
        } else {
            val newPage = TextPage(tempLastPage.index + 1, "", chapterIndex = curTextChapter!!.position, pageStyle = 7, chapterEndBookListBean = chapterEndBookListBean)
            curTextChapter?.pages?.add(newPage)
        }
        // Consuming the list and setting hasChapterEnd keeps the page from being added twice.
        chapterEndBookListBean = null
        curTextChapter?.hasChapterEnd = true
    }

    /**
     * 加载下一章
     */
    fun moveToNextChapter(upContent: Boolean): Boolean {
        if (durChapterIndex < chapterSize - 1) {
            // Moving forward always starts the new chapter at position 0, unlike
            // moveToPrevChapter.
            durChapterPos = 0
            durChapterRealPos = 0
            durChapterIndex++
            prevTextChapter = curTextChapter
            curTextChapter = nextTextChapter
            nextTextChapter = null
            curTextChapter?.let {
                if (upContent) {
                    callBack?.upContent()
                }
            } ?: loadContent(durChapterIndex, upContent)
            loadContent(durChapterIndex + 1, upContent)
            saveRead()
            callBack?.upMenuView()
            curPageChanged(true)
            return true
        }
        return false
    }

    fun moveToNextPage() {
        // Advances the position without running curPageChanged, so no preload or chapter-end check
        // happens here.
        durChapterPos = curTextChapter?.getNextPageLength(durChapterPos) ?: durChapterPos
        callBack?.upContent()
        saveRead()
    }

    private fun preDownload() {
        LogUtils.dTag("render", "preDownload")
        Coroutine.async {
            // Goes through download, not loadContent, so the cache isn't checked and the CallBack
            // is asked to fetch the next chapter.
            download(durChapterIndex + 1)
        }
    }

    private fun curPageChanged(upContent: Boolean = false) {
        // Order: notify the view, then try attaching the chapter-end page, then preload.
        callBack?.pageChanged(upContent)
        checkChapterEndRec()
        preDownload()
    }

    /** 章末推荐：已取到的书单在条件满足时接到本章末尾；还没取到时请阅读页去取。每次翻页、换章时调用 */
    private fun checkChapterEndRec() {
        addChapterEndRecTextPage()
        // Posted on every call, whether or not the page was just added.
        EventBus.get("show_fetch_chapter_end_recommend").post(true)
    }

    fun clearTextChapter() {
        // Also clears ChapterProvider's pending role cards along with the three slots.
        ChapterProvider.clearWaitAddRoleCard()
        prevTextChapter = null
        curTextChapter = null
        nextTextChapter = null
    }


    @Keep
    interface CallBack {
        fun contentLoadFinish()
        /**
         * Has an empty default body, so an implementer that doesn't override it never receives
         * content for a download.
         */
        fun loadContent(index: Int, resetPageOffset: Boolean = false, upContent: Boolean) {}
        fun pageChanged(upContent: Boolean = false)
        fun upContent(index: Int = 0, resetPageOffset: Boolean = true, success: (() -> Unit)? = null)
        fun upMenuView()
        fun upPageAnim()
    }

}
