/*
 * Drives the reader through the ReadBook singleton. openRead fetches the table of contents, picks
 * a chapter and position, installs them in ReadBook and starts loading; getNovelContent fetches a
 * chapter's text, caches it on disk and hands it to ReadBook. initFinish records whether ReadBook
 * has been opened from here, and the EventLiveData fields deliver the details, the table of
 * contents and the exit-time shelf add to the reader screen. The remaining methods are thin
 * request wrappers for the shelf, history, likes, reports and comments.
 */
package com.zallario.novel.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zallario.base.base.BaseViewModel
import com.zallario.novel.app.ext.requestAsLiveData
import com.zallario.novel.app.ext.requestWithFlow
import com.zallario.novel.app.repo.AppRepository
import com.zalroro.common.bean.BackReadRetentionBean
import com.zalroro.common.bean.ChapterEndBookListBean
import com.zalroro.common.bean.CommentBean
import com.zalroro.common.bean.PageBean
import com.zalroro.common.bean.UserBean
import com.zalroro.common.http.UserManager
import com.cydetra.novel.reader.application.appViewModel
import com.cydetra.novel.reader.bean.BookDetailsBean
import com.cydetra.novel.reader.bean.Chapter
import com.cydetra.novel.reader.data.BookDatabase
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.data.db.entity.Book
import com.cydetra.novel.reader.data.db.entity.BookChapter
import com.cydetra.novel.reader.utils.BookHelp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData

/**
 * 阅读器：书籍详情、目录、打开阅读、章节正文、书架、阅读记录、点赞与举报
 */
class ReadViewModel(private val repository: AppRepository) : BaseViewModel() {

    /**
     * Above this many chapters, the table of contents is requested in pages of this size.
     */
    private val mRequestChapterMaxSize = 2000

    /** 书籍详情；second 为 true 时只刷新界面，不重新打开阅读 */
    val bookDetailBean = EventLiveData<Pair<BookDetailsBean, Boolean>>()

    /** 目录 */
    val chapterBean = EventLiveData<List<Chapter>>()

    /** 退出时加入书架完成，阅读器随之关闭 */
    val backAddShelf = EventLiveData<Boolean>()

    /** ReadBook 已有目录和阅读位置 */
    private var initFinish = false

    /**
     * False from the start of openRead until openBook runs, and stays false if the table of
     * contents fails to load.
     */
    fun isInitFinish() = initFinish

    /**
     * Posts the detail with second set to false; a null result posts nothing.
     */
    fun getBookDetails(bookId: String) {
        requestWithFlow({ repository.fetchBookInfo(bookId) }, { detail ->
            detail?.let { bookDetailBean.setValue(it to false) }
        })
    }

    /**
     * 打开一本书：取目录，定位后排版当前章。chapterId 为 0 时接着本地的阅读记录，
     * 没有本地记录时从服务端记下的 lastChapterId 的 paragraphNum 处读
     */
    fun openRead(detail: BookDetailsBean, bookId: Long, chapterId: Long, lastChapterId: Long, chapterCount: Int, paragraphNum: Int) {
        // Cleared before the async load, so isInitFinish reports false until this open completes.
        initFinish = false
        ReadBook.bookDetailBean = detail
        viewModelScope.launch {
            val chapters = try {
                // On failure the open stops here: the error goes to errorLiveData, ReadBook shows
                // a retry message, and initFinish stays false.
                fetchChapters(bookId.toString(), chapterCount)
            } catch (e: Exception) {
                errorLiveData.value = e
                ReadBook.upMsg("加载失败，请稍后重试")
                return@launch
            }
            // The local record is used only when it belongs to the current user id.
            val local = withContext(Dispatchers.IO) { BookDatabase.get().bookDao.get(bookId) }
                ?.takeIf { it.userId == appViewModel.getUserId() }
            val explicit = chapters.indexOfFirst { it.id == chapterId.toString() }
            val last = chapters.indexOfFirst { it.id == lastChapterId.toString() }
            // Order of precedence: a chapterId found in the list opens at its start; next comes a
            // local record whose index is still in range; then the server's lastChapterId at
            // paragraphNum; otherwise the first chapter. For example, with no matching chapterId
            // and a local record at index 7, position 120, the reader opens there even if
            // lastChapterId is in the list.
            val (index, pos) = when {
                explicit >= 0 -> explicit to 0
                local != null && local.durChapterIndex in chapters.indices -> local.durChapterIndex to local.durChapterPos
                last >= 0 -> last to paragraphNum
                else -> 0 to 0
            }
            // The chapter list is installed before upData and openBook, so the new Book's index
            // points into it.
            ReadBook.bookChapterList = chapters.toBookChapters(bookId)
            // The chapter id falls back to 0 when the list is empty. The listen state carries over
            // from the local record, and the shelf state comes from in_bookshelf == 1.
            ReadBook.upData(
                Book(
                    bookId, appViewModel.getUserId(), index, chapters.getOrNull(index)?.id?.toLong() ?: 0, pos,
                    lastListen = local?.lastListen ?: false, totalChapterNum = chapters.size,
                    isSelf = detail.in_bookshelf == 1, novelProcessName = detail.serialization_status
                )
            )
            openBook()
            // Posted after loading starts, so observers see the list once ReadBook already holds
            // it.
            chapterBean.setValue(chapters)
        }
    }

    /**
     * 书已在 ReadBook 中（ReadBook.isUseCache）时重新打开：chapterId 在目录中且不是当前章时跳到它的开头，
     * 否则留在原处；serialCount 多于已有目录时重新取目录
     */
    fun initData(bookId: Long, chapterId: Long, serialCount: Int? = null, isOpenRead: Boolean = false) {
        // Does nothing unless ReadBook already holds a book.
        val book = ReadBook.book ?: return
        val index = ReadBook.bookChapterList.indexOfFirst { it.chapterId == chapterId }
        // For example, with chapter 3 current: a chapterId at index 5 opens chapter 5 at position
        // 0, one at index 3 keeps the current position, and an unknown id leaves chapter 3 where
        // it was.
        book.durChapterIndex = if (index >= 0) index else ReadBook.durChapterIndex
        book.durChapterPos = if (index >= 0 && index != ReadBook.durChapterIndex) 0 else ReadBook.durChapterPos
        ReadBook.upData(book)
        openBook()
        // The refetched list only reaches chapterBean; saveChapterList is what installs a list
        // into ReadBook.
        if (serialCount != null && serialCount > ReadBook.bookChapterList.size) {
            getChapterListWithPage(bookId.toString(), serialCount)
        }
    }

    /**
     * Marks init as done and clears any shown message before ReadBook loads the current chapter's
     * content.
     */
    private fun openBook() {
        initFinish = true
        ReadBook.upMsg(null)
        ReadBook.loadContent(resetPageOffset = true)
    }

    /**
     * Failures go only to errorLiveData. The default chapterCount of 0 takes the single-request
     * path.
     */
    fun getChapterListWithPage(bookId: String, chapterCount: Int? = 0) {
        viewModelScope.launch {
            try {
                chapterBean.setValue(fetchChapters(bookId, chapterCount))
            } catch (e: Exception) {
                errorLiveData.value = e
            }
        }
    }

    /** 章节数超过 mRequestChapterMaxSize 时按页并发请求再合并 */
    private suspend fun fetchChapters(bookId: String, chapterCount: Int?): List<Chapter> =
        if (chapterCount != null && chapterCount > mRequestChapterMaxSize) {
            (0 until (chapterCount + mRequestChapterMaxSize - 1) / mRequestChapterMaxSize).map {
                // map issues every page request before flatMap awaits them in page order, so the
                // merged list keeps chapter order. The page count rounds up; for example, 4001
                // chapters give (4001 + 1999) / 2000 = 3 pages.
                repository.fetchBookChapterListWithPage(bookId, it, mRequestChapterMaxSize, viewModelScope)
            }.flatMap { it.await().list.orEmpty() }
        } else {
            // A count of up to 2000 chapters, or a null count, uses one request for page 0; a null
            // list becomes empty.
            repository.fetchBookChapterList(bookId, 0).first().list.orEmpty()
        }

    /** 新取到的目录交给正在读这本书的 ReadBook */
    fun saveChapterList(list: List<Chapter>, bookId: Long, chapterId: Long) {
        // Ignored when ReadBook holds another book or none, so a late result can't overwrite a
        // different book's chapters.
        if (ReadBook.book?.bookId != bookId) return
        ReadBook.bookChapterList = list.toBookChapters(bookId)
        ReadBook.chapterSize = list.size
    }

    /**
     * BookChapter indexes follow list order, and a null name becomes an empty title.
     */
    private fun List<Chapter>.toBookChapters(bookId: Long) =
        mapIndexed { i, c -> BookChapter(c.name.orEmpty(), c.id.toLong(), bookId, i) }

    /**
     * 取第 index 章的正文，存入本地缓存后交给 ReadBook 排版；失败时排一页错误页
     */
    fun getNovelContent(chapterId: String, index: Int, resetPageOffset: Boolean) {
        // Nothing happens without an open book or when index is outside the chapter list.
        val book = ReadBook.book ?: return
        val chapter = ReadBook.bookChapterList.getOrNull(index) ?: return
        viewModelScope.launch {
            try {
                val bean = repository.fetchChapterContent(chapterId).first()
                // The text is written to the local cache on the IO dispatcher before ReadBook gets
                // it.
                withContext(Dispatchers.IO) { BookHelp.saveContent(book, chapter, bean.content) }
                ReadBook.contentLoadFinish(book.bookId, chapter.chapterId, index, bean.title, bean.content, resetPageOffset = resetPageOffset)
            } catch (e: Exception) {
                // On failure ReadBook still receives the chapter, with its list title, empty
                // content and the exception message (or a default one), so it can lay out an error
                // page.
                ReadBook.contentLoadFinish(
                    book.bookId, chapter.chapterId, index, chapter.title, "",
                    resetPageOffset = resetPageOffset, errorMessage = e.message ?: "加载失败"
                )
            }
        }
    }

    /** 加入书架；isBack 为 true 时是退出前加的，成功后关闭阅读器 */
    fun addBookShelf(bookId: String, traceInfo: String, isBack: Boolean = false) {
        // The success callback updates ReadBook and the shelf before signalling exit, so the
        // reader closes only after the shelf state is set.
        requestWithFlow({ repository.addBookShelf(bookId, traceInfo) }, {
            upShelf(bookId, true)
            if (isBack) backAddShelf.setValue(true)
        })
    }

    fun delBookShelf(bookId: String) {
        requestWithFlow({ repository.delBookShelf(bookId) }, { upShelf(bookId, false) })
    }

    /**
     * Changes isSelf only when the open book matches bookId, but always signals updateBookShelf,
     * which makes ShelfTabFragment reload.
     */
    private fun upShelf(bookId: String, isSelf: Boolean) {
        ReadBook.book?.takeIf { it.bookId.toString() == bookId }?.isSelf = isSelf
        appViewModel.updateBookShelf.setValue(true)
    }

    fun addBookHistory(bookId: Long, chapterId: Long, paragraphPos: Int, readTime: Long, traceInfo: String, isListen: Int) {
        requestWithFlow({ repository.addBookHistory(bookId, chapterId, paragraphPos, readTime, traceInfo, isListen) }, {})
    }

    /** 退出挽留；没有挽留内容或请求失败时为 null */
    fun backReadRetention(chapterId: Long): LiveData<BackReadRetentionBean?> = MutableLiveData<BackReadRetentionBean?>().also { data ->
        viewModelScope.launch {
            // Returns a new LiveData on each call; any failure becomes null instead of reaching
            // errorLiveData.
            data.value = runCatching { repository.backReadRetention(chapterId).first() }.getOrNull()
        }
    }

    /** 章末推荐换一批 */
    fun changeChapterEndBookList(chapterId: Long): LiveData<ChapterEndBookListBean?> = MutableLiveData<ChapterEndBookListBean?>().also { data ->
        viewModelScope.launch {
            // Same pattern as backReadRetention: a new LiveData per call, null on failure.
            data.value = runCatching { repository.fetchChapterEndBookList(chapterId).first() }.getOrNull()
        }
    }

    /** 取章末推荐，留给 ReadBook 排进章末 */
    fun fetchChapterEndBookList(chapterId: Long) {
        // Stores the result in ReadBook and then asks it to add the end-of-chapter recommendation
        // page.
        requestWithFlow({ repository.fetchChapterEndBookList(chapterId) }, {
            ReadBook.chapterEndBookListBean = it
            ReadBook.addChapterEndRecTextPage()
        })
    }

    fun fetchUserProfile(): LiveData<UserBean?> = MutableLiveData<UserBean?>().also { data ->
        requestWithFlow({ repository.fetchUserProfile() }, { user ->
            user?.let { UserManager.upUserInfo(it) }
            // A null user is posted as is; only a non-null one updates UserManager.
            data.value = user
        })
    }

    fun likeBookComment(commentId: String, status: Int) = requestAsLiveData({ repository.likeBookComment(commentId, status) })

    fun likeChapterComment(commentId: String, status: Int) = requestAsLiveData({ repository.likeChapterComment(commentId, status) })

    fun likeChapterParagraphComment(commentId: String, status: Int) =
        requestAsLiveData({ repository.likeChapterParagraphComment(commentId, status) })

    fun likeChapterIllustrationComment(commentId: String, status: Int) =
        requestAsLiveData({ repository.likeChapterIllustrationComment(commentId, status) })

    fun likeChapterPreview(previewId: String, status: Int) = requestAsLiveData({ repository.likeChapterPreview(previewId, status) })

    fun likeHighLight(highlightId: String, status: Int) = requestAsLiveData({ repository.likeHighLight(highlightId, status) })

    fun likeRoleCard(cardId: String, status: Int) = requestAsLiveData({ repository.likeRoleCard(cardId, status) })

    fun likeIllustration(illustrationId: Int, status: Int) = requestAsLiveData({ repository.likeIllustration(illustrationId, status) })

    fun dissIllustration(illustrationId: Int, status: Int) = requestAsLiveData({ repository.dissIllustration(illustrationId, status) })

    /** 态度卡：curAttitudeType 为选中状态（0 取消），attitudeType 为所选项，busId 为态度卡 id */
    fun submitUserAttitude(curAttitudeType: Int, attitudeType: Int, busId: Int) =
        requestAsLiveData({ repository.submitUserAttitude(busId, attitudeType, curAttitudeType) })

    fun userReport(type: String, text: String, busId: String) = requestAsLiveData({ repository.userReport(type, text, busId) })

    /**
     * 评论列表（page 从 0 起）：commentType 1 书评，2 本章评论，3 段评（busId 为段落序号），4 插图评论（busId 为插图 id）
     */
    fun fetchCommentList(commentType: Int, busId: Int?, page: Int): LiveData<PageBean<CommentBean>> = requestAsLiveData({
        // chapterId comes from ReadBook's current chapter, not from an argument.
        val chapterId = ReadBook.curChapterId.toString()
        // Any commentType other than 1 to 3 fetches illustration comments, and a null busId is
        // sent as 0.
        when (commentType) {
            1 -> repository.fetchBookCommentList(page, ReadBook.book?.bookId.toString())
            2 -> repository.fetchChapterCommentList(page, chapterId)
            3 -> repository.fetchChapterParagraphCommentList(page, chapterId, busId ?: 0)
            else -> repository.fetchChapterIllustrationCommentList(page, busId ?: 0)
        }
    })

    /** 章节速读 */
    fun getChapterIntro(chapterId: Long) = requestAsLiveData({ repository.getChapterIntro(chapterId) })
}
