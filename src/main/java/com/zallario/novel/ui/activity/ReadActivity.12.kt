package com.zallario.novel.ui.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.core.view.isGone
import audio.AudioLoadCallback
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ktx.immersionBar
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.utils.MainHandler
import com.zallario.base.utils.SpUtils
import com.zallario.novel.IListenService
import com.zallario.novel.app.listener.player.ChapterPlayerService
import com.zallario.novel.app.listener.player.ListenPlayerHelper
import com.zallario.novel.app.report.DataAPI
import com.zallario.novel.databinding.ActivityReadBinding
import com.zallario.novel.ui.dialog.NotificationPermissionSettingDialog
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zalroro.common.audio.AudioPlayer
import com.zalroro.common.bean.BookBean
import com.zalroro.common.util.DebugLog
import com.zalroro.common.util.NotificationUtils
import com.zalroro.common.util.TimeMemory
import com.zalroro.common.util.TimerLoop
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.ext.visible
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.PageView
import com.cydetra.novel.reader.page.ReadView
import com.cydetra.novel.reader.receiver.TimeBatteryReceiver
import com.cydetra.novel.reader.utils.ReaderDataAPI
import com.cydetra.novel.reader.widget.ReadSettingView
import event.EventBus
import kotlinx.coroutines.CoroutineScope

class ReadActivity : BaseVmActivity<ActivityReadBinding, ReadViewModel>(), ServiceConnection
    , ContentRecyclerView.CallBack, ReadView.CallBack, ReadBook.CallBack, PageView.PageViewCallBack, ReadSettingView.CallBack,
    CoroutineScope, AudioLoadCallback {

    companion object {
        /**
         * Kept in the companion so it outlives this instance. onPause sets it while audio is
         * playing, and onResume consumes it to reopen at ReadBook.curChapterId.
         */
        private var read_is_skip = false
    }

    private var bookId = 0L
    private var chapterId = 0L
    private var isReConnectionService = false
    private var lastListenChapterOffset = 0
    private var mAudioPlayer: AudioPlayer? = null
    private var mBookBean: BookBean? = null
    private var mIsLastKillProcess = false
    private var mIsSettingNotification = false
    private var mIsShowContinueListen = false
    private var mIsShowListenController = false
    private var mLoadTimer: CountDownTimer? = null

    private var mNotificationPermissionSettingDialog: NotificationPermissionSettingDialog? = null

    private var mToken: ListenPlayerHelper.ServiceToken? = null
    private var reportTimer: CountDownTimer? = null
    private val timeBatteryReceiver = TimeBatteryReceiver()
    private var isFirstRender = false
    private lateinit var saveStartTime: String
    private lateinit var hidePauseBgRunnable: Runnable
    private lateinit var mHideVipTipRunnable: Runnable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersionBar {
            hideBar(BarHide.FLAG_HIDE_BAR)
        }
        mToken = ListenPlayerHelper.bind(this, this)
        mBookBean = intent.getParcelableExtra("key_book_bean")
        // With no book bean, bookId stays 0.
        bookId = mBookBean?.id?.toLong() ?: 0

        mIsLastKillProcess = intent.getBooleanExtra("key_last_kill_process", false)
        mIsShowContinueListen = intent.getBooleanExtra("key_is_open_listen_page", false)

        // toLong() throws on a non-numeric chapter id. An absent or empty extra leaves chapterId
        // at 0.
        if (intent.getStringExtra("key_chapter_id").isNullOrEmpty().not()) {
            chapterId = intent.getStringExtra("key_chapter_id")!!.toLong()
        }

        EventBus.get("open_new_book").post(bookId)
        createObserver()
        initView()
        lifecycle.addObserver(getMBinding().readView)
        mBookBean?.apply {
            SpUtils.putString("key_last_read_page_book", GsonUtils.toJson(this))
            saveLastReadBook(this)
        }
        showGestureGuide()
        ChapterPlayerService.setAudioLoadListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugLog.log("readActivity", "onDestroy")
        getMBinding().readView.onDestroy()
        // The shared ReadBook and TimeMemory hooks are cleared only when hasReadActivity() is
        // false, so another open reader keeps them.
        if (!hasReadActivity()) {
            ReadBook.msg = null
            ReadBook.callBack = null
            TimeMemory.readProxy = null
        }
        chapterId = 0
        reportTimer?.cancel()
        reportTimer = null
        mAudioPlayer?.release()
        mToken?.let {
            ListenPlayerHelper.unbind(it)
            mToken = null
        }
        MainHandler.remove(mHideVipTipRunnable)
        mLoadTimer?.run {
            cancel()
            mLoadTimer = null
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Both volume keys use the same check. Returning true consumes the key, so the page
            // turns instead of the volume changing.
            KeyEvent.KEYCODE_VOLUME_UP -> if (canVolumeUpFlipPage()) {
                getMBinding().readView.prevPageByAnim()
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> if (canVolumeUpFlipPage()) {
                getMBinding().readView.nextPageByAnim()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private var mIsPause = false

    override fun onPause() {
        super.onPause()
        mIsPause = true
        if (ListenPlayerHelper.isListening()) {
            read_is_skip = true
        }
        // Paired with the registerReceiver calls in onResume. Both resume paths register again, so
        // the receiver is registered once per resume.
        unregisterReceiver(timeBatteryReceiver)

        val time = TimeMemory.reportCurrentBook()
        // Only a reported time above 5 is sent, and only when a book is known.
        if (time > 5 && mBookBean != null) {
            DataAPI.keepRead(
                mBookBean!!,
                ReadBook.curTextChapter?.chapterInfoBean?.chapter_info?.order_index?.toInt(),
                time,
                ListenPlayerHelper.isListening()
            )
        }
        addBookHistory()
    }

    private var reportReadStart = false
    override fun onResume() {
        super.onResume()
        reportReadStart = false
        getMBinding().readView.checkEventReport()
        // The reader cache was cleared while paused, so the chapter is rebuilt from a fresh
        // book-details fetch. This path returns early, skipping the timer, status-bar and
        // notification steps below.
        if (mIsPause
            && !ReadBook.isUseCache(bookId)
        ) {
            //防止阅读中 退出程序 回到 readActivity 但cache 已被清除
            isFirstRender = true
            ReadBook.callBack = this
            ReadBook.upMsg("正在拼命加载中...")
            ReadBook.clearTextChapter()
            TimeMemory.readProxy = getMBinding().readView
            getMBinding().readView.upContent()
            //再次拉取能关键信息
            mViewModel.getBookDetails(bookId.toString())

            registerReceiver(timeBatteryReceiver, timeBatteryReceiver.filter)
            mIsPause = false
            return
        }

        lastListenChapterOffset = 0
        mIsPause = false
        isFirstRender = true
        // Without cache, the flag stays set and details are fetched again. With cache, the flag is
        // cleared and reading resumes at the chapter audio had reached.
        if (read_is_skip) {
            getMBinding().chapterFl.isGone = true
            getMBinding().chapterBg.isGone = true
            if (!ReadBook.isUseCache(bookId)) {
                mViewModel.getBookDetails(bookId.toString())
            } else {
                read_is_skip = false
                chapterId = ReadBook.curChapterId
                mViewModel.initData(bookId, chapterId, isOpenRead = true,serialCount = mBookBean?.chapter_count)
            }
        }
        // "hh" is a 12-hour field with no AM/PM marker, so 13:05 and 01:05 both format as 01:05.
        saveStartTime = TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd hh:mm:ss")
        registerReceiver(timeBatteryReceiver, timeBatteryReceiver.filter)
        getMBinding().readView.upTime()
        setStatusBar()
        TimerLoop.startTimer()
        // On return from the settings screen, the dialog closes only if notifications are now
        // enabled and the dialog is still showing.
        if (mIsSettingNotification) {
            mIsSettingNotification = false
            if (NotificationUtils.areNotificationsEnabled(this)
                && mNotificationPermissionSettingDialog?.isShowing == true
            ) {
                mNotificationPermissionSettingDialog?.dismiss()
                showToast("已开启推送通知")
            }
        }
    }

    override fun isInitFinish(): Boolean {
        // Any exception from the view model counts as not finished.
        return try {
            mViewModel.isInitFinish()
        } catch (e: Exception) {
            false
        }
    }

    override fun isScroll(): Boolean {
        return getMBinding().readView.isScroll
    }

    override fun loadContent(position: Int, resetPageOffset: Boolean, isRetry: Boolean) {
        // position indexes bookChapterList directly, so an out-of-range value throws.
        val chapter = ReadBook.bookChapterList[position]
        mViewModel.getNovelContent(chapter.chapterId.toString(), position, resetPageOffset)
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        ListenPlayerHelper.service = IListenService.Stub.asInterface(service)
        // Playback restarts only when a reconnection was requested. A first connect just stores
        // the service.
        if (isReConnectionService) {
            isReConnectionService = false
            startPlayChapter()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Losing the service also stops listening, so no audio state refers to a dead binder.
        ListenPlayerHelper.service = null
        stopListenBook()
    }

    override fun onStop() {
        super.onStop()
        DataAPI.sendCacheEvent()
        ReaderDataAPI.sendCacheEvent()
    }

    @SuppressLint("SetTextI18n")
    override fun onAudioLoadStart() {
        getMBinding().tvAudioLoadTip.visible()
        getMBinding().tvAudioLoadTip.text = "努力加载中，请稍等 11s"
        startListenSetTimer()
    }

    override fun retryLoadContent() {
        ReadBook.loadContent(true)
    }

    override fun scrollListenCurrentTextPage(isScrolling: Boolean) {
        "scrollListenCurrentTextPage $isScrolling".log()
        // While scrolling, the bottom control handles itself. Once scrolling stops, the controller
        // is kept visible and any pending hide is cancelled.
        if (isScrolling) {
            handleBottomListenControl()
        } else {
            mIsShowListenController = true
            MainHandler.remove(hidePauseBgRunnable)
            showListenController(true)
        }
    }

    override fun mockClickScreen(x: Float, y: Float) {
        val down = SystemClock.uptimeMillis()
        // A synthetic tap. The up event is copied from the down event, so it has the same time and
        // coordinates.
        val eventDown = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0)
        dispatchTouchEvent(eventDown)
        val mockEventUp = MotionEvent.obtain(eventDown)
        mockEventUp.action = MotionEvent.ACTION_UP
        dispatchTouchEvent(mockEventUp)
    }

    override fun resetReadAloud(resetPageOffset: Boolean) {
        "resetReadAloud $resetPageOffset".log()
        var resetOffset = resetPageOffset
        // An offset reset is honoured only while listening or paused. Otherwise user-action mode
        // is turned off and no reset happens.
        if (resetPageOffset && ChapterPlayerService.inListenReadOrPause().not()) {
            getMBinding().readView.setListenBookUserActionMode(false)
            resetOffset = false
        }
        if (ChapterPlayerService.inListenReadOrPause()) {
            val content = ListenPlayerHelper.currentListenContent()
            // Null or empty listen content is ignored.
            if (content.isNullOrEmpty().not()) {
                upListenRead(content!!, resetOffset)
            }
        }
    }

    override fun pageChanged(isJumpNextChapter: Boolean) {
        // chapterId follows reading only when moving into the next chapter with a positive id.
        if (isJumpNextChapter && ReadBook.curChapterId > 0L) {
            chapterId = ReadBook.curChapterId
        }
    }

    override fun removeNextPageAd() {
        DebugLog.log("chapterEndAd", "removeNextPageAd start ${ReadBook.nextTextChapter?.pages?.size}")
        // Ad pages are dropped from the preloaded next chapter before the view is refreshed with
        // upContent(1).
        if (ReadBook.nextTextChapter != null) {
            ReadBook.nextTextChapter?.pages?.removeAll { it.isAdPage }
        }
        DebugLog.log("chapterEndAd", "removeNextPageAd end ${ReadBook.nextTextChapter?.pages?.size}")
        getMBinding().readView.upContent(1)
    }

    override fun openVipCenter(from: String) {
        VipCenterActivity.start(this, from)
    }

    override fun openCategoryPage(categoryId: String?, categoryName: String?, categoryType: Int?) {
        CategoryTabActivity.start(this, categoryId, categoryName, categoryType)
    }

    override fun likeComment(id: String, type: Int, position: Int, isLike: Boolean) {
        likeCommentAndReport(type, id, position, isLike)
    }

    override fun likeChapterPreview(previewId: String, likeStatus: Int) {
        mViewModel.likeChapterPreview(previewId, likeStatus).observe(this) {}
        ReaderDataAPI.likeClick(
            "chapter_preview", likeStatus.toString(), ReadBook.book?.bookId.toString(),
            ReadBook.durChapterIndex, ReadBook.curChapterId.toString(), previewId
        )
    }

    override fun likeHighLight(highlightId: String, likeStatus: Int) {
        mViewModel.likeHighLight(highlightId, likeStatus).observe(this) {}
    }

    override fun likeIllustration(illustrationId: Int) {
        // An illustration like always sends status 1, and the report uses the same value.
        mViewModel.likeIllustration(illustrationId, 1).observe(this) {}
        ReaderDataAPI.likeClick(
            "illustration", "1", ReadBook.book?.bookId.toString(),
            ReadBook.durChapterIndex, ReadBook.curChapterId.toString(), illustrationId.toString()
        )
    }

    override fun likeRoleCard(cardId: String, likeStatus: Int) {
        mViewModel.likeRoleCard(cardId, likeStatus).observe(this) {}
        ReaderDataAPI.likeClick(
            "role_card", likeStatus.toString(), ReadBook.book?.bookId.toString(),
            ReadBook.durChapterIndex, ReadBook.curChapterId.toString(), cardId
        )
    }

}
