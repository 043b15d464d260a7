package com.zallario.novel.ui.activity

import android.content.ServiceConnection
import android.os.CountDownTimer
import android.view.View
import android.view.animation.AnimationUtils
import androidx.activity.OnBackPressedCallback
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zallario.novel.app.listener.player.ChapterPlayerService
import com.zallario.novel.app.listener.player.ListenPlayerHelper
import com.zallario.novel.databinding.ActivityReadBinding
import com.zallario.novel.ui.adapter.ChapterListAdapter
import com.zallario.novel.ui.adapter.NovelThemeBgListAdapter
import com.zallario.novel.ui.dialog.AddShelfTipDialog
import com.zallario.novel.ui.dialog.BackReadRetentionDialog
import com.zallario.novel.ui.dialog.BookCommentBottomSheetDialog
import com.zallario.novel.ui.dialog.BookInfoBottomSheetDialog
import com.zallario.novel.ui.dialog.ChapterCommentBottomDialog
import com.zallario.novel.ui.dialog.ChapterQuickReadDialog
import com.zallario.novel.ui.dialog.NotificationPermissionSettingDialog
import com.zallario.novel.ui.dialog.PersonIntroBottomDialog
import com.zallario.novel.ui.dialog.ReadReportBottomDialog
import com.zallario.novel.ui.dialog.RelatedBooksBottomSheetDialog
import com.zallario.novel.ui.dialog.UserReportBottomDialog
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zalroro.ad.yzz.config.AdBidCallback
import com.zalroro.common.audio.AudioPlayer
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.HighLightLineBean
import com.zalroro.common.util.TimeMemory
import com.zalroro.peanut.videoAd.manager.TaskConfigManager
import com.cydetra.novel.reader.bean.BookDetailsBean
import com.cydetra.novel.reader.bean.Chapter
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.PageView
import com.cydetra.novel.reader.page.ReadView
import com.cydetra.novel.reader.page.entities.TextPage
import com.cydetra.novel.reader.page.provider.ChapterProvider
import com.cydetra.novel.reader.receiver.TimeBatteryReceiver
import com.cydetra.novel.reader.widget.ReadSettingView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import listener.PageActionListener
import java.util.ArrayList
import java.util.Date

class ReadActivity :
    BaseVmActivity<ActivityReadBinding, ReadViewModel>(),
    ServiceConnection, ContentRecyclerView.CallBack, ReadView.CallBack, ReadBook.CallBack,
    PageView.PageViewCallBack,
    ReadSettingView.CallBack,
    CoroutineScope by MainScope(), PageActionListener {

    companion object {
        private const val KEY_CHAPTER_ID = "key_chapter_id"
        private const val KEY_IS_OPEN_LISTEN_PAGE = "key_is_open_listen_page"
        private const val KEY_LAST_KILL_PROCESS = "key_last_kill_process"

        private const val KEY_PARAMS_BOOK = "key_book_bean"
        private var read_is_skip = false
    }

    var mBookBean: BookBean? = null
    private var bookId: Long = 0
    private var chapterId: Long = 0
    private var lastReportReadTime: Long = 0
    private var reportReadStart: Boolean = false
    private var mAddShelfTipDialog: AddShelfTipDialog? = null
    var mBookDetailBean: BookDetailsBean? = null

    private var isLoadFinish = false

    private var isReverseOrder = false
    private var isCacheBook = false
    private var reportBookDetailExposure = false
    private var mChapterQuickReadDialog: ChapterQuickReadDialog? = null

    private var bookCommentBottomSheetDialog: BookCommentBottomSheetDialog? = null
    private var bookInfoBottomSheetDialog: BookInfoBottomSheetDialog? = null
    private var isReConnectionService = false
    private var lastListenChapterOffset = 0
    private var mAudioPlayer: AudioPlayer? = null
    private var mChapterCommentBottomDialog: ChapterCommentBottomDialog? = null
    private var mChapterList: List<Chapter>? = null
    private var mCurrentPlayHighLightLineBean: HighLightLineBean? = null
    private var mHighLightLinePlayCount = 0
    private var mIllustrationStartShowTime: Long = 0
    private var mIsLastKillProcess = false
    private var mIsPause = false
    private var mIsSettingNotification = false
    private var mIsShowContinueListen = false
    private var mIsShowListenController = false
    private var mIsVolumeKeyValid = false
    private var mLoadTimer: CountDownTimer? = null
    private var mNotificationPermissionSettingDialog: NotificationPermissionSettingDialog? = null
    private var mPersonIntroBottomDialog: PersonIntroBottomDialog? = null
    private var mReadReportBottomDialog: ReadReportBottomDialog? = null
    private var mStartTime: Long = 0
    private var mToken: ListenPlayerHelper.ServiceToken? = null
    private var relatedBooksBottomSheetDialog: RelatedBooksBottomSheetDialog? = null
    var reportTimer: CountDownTimer? = null
    private var themeListAdapter: NovelThemeBgListAdapter? = null
    private var mSegmentId = -1
    private var isSelectChapter = true
    var isFirstRender = true
    private var mCurrentIllustrationId: Int? = 0
    private var isFirstShowBottomPauseBtn = true

    private val backPressed = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            backClick()
        }
    }

    private var saveStartTime = ""

    fun addBookHistory() {
        val readTime = TimeMemory.currentBookWatchTime
        val durChapterPos = ReadBook.book?.durChapterPos ?: 0
        val durChapterIndex = ReadBook.book?.durChapterIndex ?: 0
        // Past the configured chapter index, this marks the session as not yet finished normally
        // and stores when the page was shown.
        if (durChapterIndex > TaskConfigManager.appConfig.restore_reader_chapter_min_index) {
            SpUtils.putBoolean("key_read_page_normal_finish", false)
            SpUtils.putLong(
                "key_last_read_page_show_time", System.currentTimeMillis()
            )
        }
        // Nothing is reported while the reader is still at offset 0 of chapter index 0.
        if (durChapterPos > 0 || durChapterIndex > 0) {
            ReadBook.book?.let {
                val isLastListen = if (it.isLastListen) 1 else 0
                // Only the watch time gained since the last report is sent, so each span is
                // counted once.
                mViewModel.addBookHistory(
                    bookId,
                    chapterId,
                    durChapterPos,
                    readTime - lastReportReadTime,
                    mBookBean?.trace_info ?: "",
                    isLastListen
                )
                lastReportReadTime = readTime
            }
        }
    }

    /**
     * Marks the characters of the segment that belong to the highlighted line's content.
     */
    private fun addHighLightLineBottomLine(
        segmentId: Int,
        textPages: ArrayList<TextPage>,
        bgLineBean: HighLightLineBean,
    ) {
        val textLines = ChapterProvider.getTextLineListWithSegmentId(segmentId, textPages)
        if (textLines.isEmpty() || bgLineBean.content.isEmpty()) {
            return
        }
        val sb = StringBuilder()
        textLines.forEach { textLine ->
            sb.append(textLine.text)
        }
        // indexOf gives -1 when the content is not in the joined text, so no line passes the start
        // test below and nothing is marked.
        val bgIndex = sb.toString().indexOf(bgLineBean.content)
        var charCount = 0
        // Example: lines "abc" and "def", content "cd". bgIndex is 2, line 0 holds the start, "c"
        // (2) and "d" (3) are marked, and the loop stops once charCount reaches 4.
        textLines.forEachIndexed { lineIndex, textLine ->
            if (bgIndex >= charCount && bgIndex <= charCount + textLine.text.length) {
                // Highlight from the line that contains the start of the content
                for (index in lineIndex until textLines.size) {
                    if (charCount >= bgIndex + bgLineBean.content.length) {
                        return
                    }
                    // takeWhile on a list runs before forEach, while charCount is still fixed, so
                    // it keeps a whole line or none of it. The range check below limits which
                    // characters are marked.
                    textLines[index].textChars.takeWhile {
                        charCount < bgIndex + bgLineBean.content.length
                    }.forEach {
                        if (charCount >= bgIndex && charCount < bgIndex + bgLineBean.content.length) {
                            it.isHighLightLine = true
                        }
                        charCount++
                    }
                }
                return
            }
            charCount += textLine.text.length
            // A paragraph end counts as one extra character in the offsets, though the joined text
            // above has no separator for it.
            if (textLine.isParagraphEnd) {
                charCount += 1
            }
        }
    }

    /**
     * Leaving the reader may first offer adding the book to the shelf or show a retention dialog.
     */
    private fun backClick() {
        // Between 60 and 240 (inclusive), a book not on the shelf gets the add-to-shelf prompt
        // instead of closing. The first callback closes the page and the second adds the book.
        if (TimeMemory.currentBookWatchTime in 60..240) {
            if (mBookBean?.in_bookshelf != 1) {
                mAddShelfTipDialog = AddShelfTipDialog(this)
                mAddShelfTipDialog?.show({
                    finish()
                }, {
                    mViewModel.addBookShelf(
                        bookId.toString(),
                        mBookBean?.trace_info ?: "",
                        true
                    )
                })
                return
            }
        }
        // Indexed by ReadBook.durChapterIndex, so mChapterList must follow the same chapter order.
        val curChapter = mChapterList?.get(ReadBook.durChapterIndex)

        // Chapters with grade 2 never get the retention dialog.
        if (TimeMemory.currentBookWatchTime > 240 && curChapter?.grade != 2) {
            val readBackRetentionDuration =
                TaskConfigManager.appConfig.read_back_retention_duration
            val lastShowRetentionDialogDate =
                Date().time - (SpUtils.getLong("last_show_retention_dialog_date", 0L))
            // The config value is in minutes and is turned into milliseconds. Example: 30 gives
            // 1,800,000 ms that must pass since the last dialog.
            if (lastShowRetentionDialogDate >= (readBackRetentionDuration * 1000 * 60)) {
                mViewModel.backReadRetention(ReadBook.curChapterId).observe(this) {
                    if (it != null) {
                        // The throttle time is stored only when the server returns retention data.
                        // A null result closes the page at once.
                        SpUtils.putLong("last_show_retention_dialog_date", Date().time)
                        // Created on first use and reused after that.
                        if (backReadRetentionDialog == null) {
                            backReadRetentionDialog = BackReadRetentionDialog(
                                this,
                                R.style.DialogTheme
                            )
                        }
                        backReadRetentionDialog?.setData(
                            bookId,
                            it
                        ) {
                            finish()
                        }
                    } else {
                        finish()
                    }
                }
                // The page stays open until the retention result arrives.
                return
            }
        }
        finish()
    }

    private fun canVolumeUpFlipPage(): Boolean {
        // Volume-key flipping is off for page animation 3, during the volume-key window, in listen
        // mode, and while the related-books sheet or the bottom menu is shown.
        if (ReadBook.pageAnim() != 3 && !mIsVolumeKeyValid && !ChapterPlayerService.inListenRead()) {
            if (relatedBooksBottomSheetDialog?.isShowing != true) {
                if (mBinding.bottomCl.visibility != View.VISIBLE) {
                    return true
                }
            }
        }
        return false
    }

    private var backReadRetentionDialog: BackReadRetentionDialog? = null

    private val timeBatteryReceiver = TimeBatteryReceiver()

    private var selectChapterIndex = 1
    private var selectChapterOffset = 0

    /**
     * Lazy, so bookId is read on first access and must be set before then.
     */
    val mChapterAdapter by lazy {
        ChapterListAdapter(bookId).apply {
            setOnItemClickListener { adapter, _, position ->
                val bean = adapter.data[position] as Chapter
                // The clicked item is matched by id because the adapter position can differ from
                // the index in mChapterList. A null list falls back to 0, and a missing id gives
                // -1.
                val clickIndex = mChapterList?.indexOfFirst { it.id == bean.id } ?: 0
                mBinding.readView.isListenBookUserActionMode = true
                val callBack = object : ReadBook.SkipCallback {
                    override fun needRePlay() {
                        // Flags the skip so playback can restart on the new chapter.
                        ReadBook.curChapterReadSkip = true
                    }
                }
                ReadBook.skipToChapter(clickIndex, 0, callBack)
                setCurrentIndex(position)
                showHideMenu(false)
            }
        }
    }

    private var mUserReportBottomDialog: UserReportBottomDialog? = null

    private var mBidCallback: AdBidCallback = AdBidCallback { s -> onBidCallback(s) }

    private var mNextPageRunnable = Runnable { onNextPageRunnable() }

    private var mNextPageReadAloud = ""

    private val mTopInAnim by lazy {
        AnimationUtils.loadAnimation(this, R.anim.novel_slide_top_in)
    }

    private val mTopOutAnim by lazy {
        AnimationUtils.loadAnimation(this, R.anim.novel_slide_top_out)
    }

    private val mBottomInAnim by lazy {
        AnimationUtils.loadAnimation(this, R.anim.novel_slide_bottom_in)
    }

    private val mBottomOutAnim by lazy {
        AnimationUtils.loadAnimation(this, R.anim.novel_slide_bottom_out)
    }

    private val mAlpha by lazy {
        AnimationUtils.loadAnimation(this, R.anim.novel_slide_alphat)
    }

    private val mAlphaOut by lazy {
        AnimationUtils.loadAnimation(this, R.anim.novel_slide_alphat_out)
    }

    /**
     * Clears the flag that blocks volume-key flipping.
     */
    private val mVolumeKeyRunnable = Runnable { mIsVolumeKeyValid = false }

    private var hidePauseBgRunnable = Runnable { onHidePauseBg() }

    private var mHideVipTipRunnable = Runnable { onHideVipTip() }

}
