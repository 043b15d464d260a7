package com.zallario.novel.ui.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.core.graphics.ColorUtils
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import audio.AudioLoadCallback
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NumberUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.cydetra.novel.reader.application.appViewModel
import com.cydetra.novel.reader.application.getAppViewModel
import com.cydetra.novel.reader.bean.BookDetailsBean
import com.cydetra.novel.reader.bean.Chapter
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.ext.GSON
import com.cydetra.novel.reader.ext.drawableImg
import com.cydetra.novel.reader.ext.getDp
import com.cydetra.novel.reader.ext.gone
import com.cydetra.novel.reader.ext.visible
import com.cydetra.novel.reader.manager.IllustrationPageManager
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.PageView
import com.cydetra.novel.reader.page.ReadView
import com.cydetra.novel.reader.page.entities.TextPage
import com.cydetra.novel.reader.page.provider.ChapterProvider
import com.cydetra.novel.reader.receiver.TimeBatteryReceiver
import com.cydetra.novel.reader.utils.BookHelp
import com.cydetra.novel.reader.utils.NovelThemeBgUtils
import com.cydetra.novel.reader.utils.ReaderDataAPI
import com.cydetra.novel.reader.utils.SingleClickListener
import com.cydetra.novel.reader.widget.ReadSettingView
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.immersionBar
import com.tencent.mmkv.MMKV
import com.zallario.base.base.BaseApplication
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.extension.click
import com.zallario.base.extension.observeEvent
import com.zallario.base.utils.ActivityStackManager
import com.zallario.base.utils.DateUtil
import com.zallario.base.utils.MainHandler
import com.zallario.base.utils.SpUtils
import com.zallario.base.utils.ToastUtil
import com.zallario.novel.IListenService
import com.zallario.novel.R
import com.zallario.novel.app.listener.floatview.ListenFloatManager
import com.zallario.novel.app.listener.player.ChapterPlayerService
import com.zallario.novel.app.listener.player.ListenPlayerHelper
import com.zallario.novel.app.listener.player.PlayerController
import com.zallario.novel.app.report.DataAPI
import com.zallario.novel.databinding.ActivityReadBinding
import com.zallario.novel.ui.adapter.ChapterListAdapter
import com.zallario.novel.ui.adapter.NovelThemeBgListAdapter
import com.zallario.novel.ui.dialog.AddShelfTipDialog
import com.zallario.novel.ui.dialog.BackReadRetentionDialog
import com.zallario.novel.ui.dialog.BookCommentBottomSheetDialog
import com.zallario.novel.ui.dialog.BookInfoBottomSheetDialog
import com.zallario.novel.ui.dialog.BottomHighLightLineTipDialog
import com.zallario.novel.ui.dialog.ChapterCommentBottomDialog
import com.zallario.novel.ui.dialog.ChapterQuickReadDialog
import com.zallario.novel.ui.dialog.CoverFullScreenDialog
import com.zallario.novel.ui.dialog.IllustrationFullScreenDialog
import com.zallario.novel.ui.dialog.NotificationPermissionSettingDialog
import com.zallario.novel.ui.dialog.PersonIntroBottomDialog
import com.zallario.novel.ui.dialog.ReadReportBottomDialog
import com.zallario.novel.ui.dialog.RelatedBooksBottomSheetDialog
import com.zallario.novel.ui.dialog.UserReportBottomDialog
import com.zallario.novel.ui.pop.CommentSwitchPop
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zalroro.ad.yzz.config.AdBidCallback
import com.zalroro.ad.yzz.config.AdInitialize
import com.zalroro.ad.yzz.config.PageOptions
import com.zalroro.common.audio.AudioPlayer
import com.zalroro.common.bean.AttitudeBean
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.ChapterIllustrationBean
import com.zalroro.common.bean.HighLightLineBean
import com.zalroro.common.http.UserManager
import com.zalroro.common.util.DebugLog
import com.zalroro.common.util.NotificationUtils
import com.zalroro.common.util.TimeMemory
import com.zalroro.common.util.TimerLoop
import com.zalroro.peanut.videoAd.http.bean.AdBean
import com.zalroro.peanut.videoAd.http.bean.AdReport
import com.zalroro.peanut.videoAd.manager.AdManager
import com.zalroro.peanut.videoAd.manager.TaskConfigManager
import config.AppState
import eventbus.EventBus
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 阅读器
 *
 * CoroutineScope is delegated to MainScope(), so coroutines launched directly on the activity run
 * on the main dispatcher and may touch mBinding views.
 */
class ReadActivity : BaseVmActivity<ActivityReadBinding, ReadViewModel>(),
    ServiceConnection, ContentRecyclerView.CallBack, ReadView.CallBack, ReadBook.CallBack,
    PageView.PageViewCallBack,
    ReadSettingView.CallBack,
    CoroutineScope by MainScope(), AudioLoadCallback {

    /**
     * Holds the intent keys and theme names. It also holds read_is_skip, which lives in the
     * companion and is therefore shared by every ReadActivity instance and outlives any one of
     * them.
     */
    companion object {
        /**
         * start writes the bundle with string literals equal to these keys, and onCreate reads the
         * extras back with literals too, so renaming a constant here changes neither side; the
         * literal and the constant have to be kept equal by hand.
         */
        private const val KEY_CHAPTER_ID = "key_chapter_id"
        private const val KEY_IS_OPEN_LISTEN_PAGE = "key_is_open_listen_page"
        private const val KEY_LAST_KILL_PROCESS = "key_last_kill_process"

        private const val KEY_PARAMS_BOOK = "key_book_bean"
        /**
         * Key of the MMKV entry from which toggleNightMode reads a JSON-encoded
         * ReadBookConfig.Config to restore when leaving night mode; when the entry is missing or
         * empty it falls back to YELLOW_STYLE.
         */
        private const val TARGET_KEY = "dayStyleKey"
        private const val NIGHT_STYLE = "night"
        private const val YELLOW_STYLE = "yellow"

        /**
         * Set in onPause when listening is active. The next onResume then hides the chapter panel
         * and reopens the data at ReadBook.curChapterId, and it clears the flag only on the branch
         * where the cache still holds this book.
         */
        private var read_is_skip = false

        /**
         * Starts the reader for bookBean. A null chapterId leaves the new activity's chapterId at
         * 0. ReadBook.bookProspectReview is set on the shared object before startActivity instead
         * of going through the intent, and the click is reported through DataAPI.bookClick after
         * startActivity returns.
         */
        fun start(
            context: Context,
            bookBean: BookBean,
            chapterId: String? = null,
            lastKillProcess: Boolean = false,
            isOpenListenPage: Boolean = false
        ) {
            // The extras are read back in onCreate with the same literal keys; a BookBean without
            // an id makes the new reader's bookId 0.
            val intent = Intent(context, ReadActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("key_book_bean", bookBean)
            bundle.putString("key_chapter_id", chapterId)
            bundle.putBoolean("key_last_kill_process", lastKillProcess)
            bundle.putBoolean("key_is_open_listen_page", isOpenListenPage)
            intent.putExtras(bundle)
            ReadBook.bookProspectReview = bookBean.prospect_review
            context.startActivity(intent)
            DataAPI.bookClick(bookBean)
        }
    }

    /**
     * The book from the intent, or null when the extra is absent. Shelf state is mirrored into
     * in_bookshelf here and in mBookDetailBean whenever the shelf changes.
     */
    var mBookBean: BookBean? = null
    /**
     * Derived from mBookBean.id in onCreate. It is the key for the ReadBook.isUseCache checks that
     * most event handlers run before touching reading state.
     */
    private var bookId: Long = 0
    /**
     * Starting chapter from the intent, 0 when none was given. pageChanged replaces it when
     * reading moves into the next chapter, onResume replaces it on the read_is_skip path, and
     * onDestroy resets it to 0.
     */
    private var chapterId: Long = 0
    /**
     * TimeMemory.currentBookWatchTime at the last history report. addBookHistory sends the
     * difference so time is not counted twice: with a watch time of 300 and a previous value of
     * 120 it sends 180 and then stores 300.
     */
    private var lastReportReadTime: Long = 0
    /**
     * Limits startRead to one report; onResume clears it so each return to the reader may report
     * again.
     */
    private var reportReadStart: Boolean = false
    private var mAddShelfTipDialog: AddShelfTipDialog? = null
    var mBookDetailBean: BookDetailsBean? = null

    private var isLoadFinish = false

    /**
     * True while the chapter adapter holds its list in reverse order. The sort button flips it,
     * and reopening the chapter panel puts the list back in forward order.
     */
    private var isReverseOrder = false
    /**
     * Whether BookHelp reports a local cache for the chapter list; it is recomputed each time a
     * chapter list arrives from the view model.
     */
    private var isCacheBook = false
    /**
     * Limits bookDetailExposure to one report per activity instance.
     */
    private var reportBookDetailExposure = false
    private var mChapterQuickReadDialog: ChapterQuickReadDialog? = null

    private var bookCommentBottomSheetDialog: BookCommentBottomSheetDialog? = null
    private var bookInfoBottomSheetDialog: BookInfoBottomSheetDialog? = null
    /**
     * Set when startListenBook had to bind because no service was connected; onServiceConnected
     * then starts playback and clears it. A bind from onCreate leaves it false, so that connection
     * does not start playback.
     */
    private var isReConnectionService = false
    /**
     * Character offset in the current chapter where the spoken text was last found. upListenRead
     * starts its indexOf search here so a sentence repeated in the chapter resolves to the
     * occurrence at or after the previous one. It is reset to 0 on a new book detail, on resume,
     * on a backward page turn and on a chapter change.
     */
    private var lastListenChapterOffset = 0
    private var mAudioPlayer: AudioPlayer? = null
    private var mChapterCommentBottomDialog: ChapterCommentBottomDialog? = null
    private var mChapterList: List<Chapter>? = null
    private var mCurrentPlayHighLightLineBean: HighLightLineBean? = null
    /**
     * Counts automatic replays of a finished highlight clip. startPlayAudio replays a clip shorter
     * than 8 seconds while the count is at most 1, so such a clip plays three times in all: the
     * first play, then replays at counts 0 and 1.
     */
    private var mHighLightLinePlayCount = 0
    /**
     * Time in milliseconds when the current illustration started being watched; 0 means no timing
     * is running. It is the base for the seconds sent with leaveIllustration.
     */
    private var mIllustrationStartShowTime: Long = 0
    private var mIsLastKillProcess = false
    /**
     * True between onPause and onResume; listen_update events and the first-render listen sync are
     * ignored while it is set.
     */
    private var mIsPause = false
    /**
     * Set when the user leaves for the system notification settings from the permission dialog, so
     * onResume can check whether notifications were enabled and close the dialog.
     */
    private var mIsSettingNotification = false
    /**
     * From the open-listen-page extra. The first rendered page consumes it to show the
     * continue-listen bar, and it also lets the book's prospect_review_1 through in
     * createObserver.
     */
    private var mIsShowContinueListen = false
    /**
     * True while the listen controller bar is up because the spoken text is off the visible page.
     * While it is set, upListenRead does not turn pages or chapters on its own, so the user stays
     * where they moved.
     */
    private var mIsShowListenController = false
    /**
     * While true the volume keys do not turn pages. highLightLineClick and validKeyVolume set it,
     * and mVolumeKeyRunnable clears it 60 seconds later.
     */
    private var mIsVolumeKeyValid = false
    private var mLoadTimer: CountDownTimer? = null
    private var mNotificationPermissionSettingDialog: NotificationPermissionSettingDialog? = null
    private var mPersonIntroBottomDialog: PersonIntroBottomDialog? = null
    private var mReadReportBottomDialog: ReadReportBottomDialog? = null
    private var mStartTime: Long = 0
    /**
     * Token from ListenPlayerHelper.bind; onDestroy unbinds it. onCreate binds once, and
     * startListenBook binds again and replaces the token when no service is connected at that
     * point.
     */
    private var mToken: ListenPlayerHelper.ServiceToken? = null
    private var relatedBooksBottomSheetDialog: RelatedBooksBottomSheetDialog? = null
    var reportTimer: CountDownTimer? = null
    private var themeListAdapter: NovelThemeBgListAdapter? = null
    /**
     * Segment to jump to once the chapter content has loaded, or -1 for none. contentLoadFinish
     * converts it to a chapter position, skips there and resets it to -1.
     */
    private var mSegmentId = -1
    /**
     * Which tab the chapter panel shows: true shows the chapter list, false hides it and
     * highlights the other tab.
     */
    private var isSelectChapter = true
    /**
     * True until the next "cur_page_render_success" event is handled. That first render syncs the
     * listen highlight, reports the page, starts illustration tracking and may show the
     * continue-listen bar. onResume and the restart-from-this-page button set it back to true.
     */
    var isFirstRender = true
    /**
     * Id of the illustration on the page being shown, or null. illustrationPageHide uses it to
     * report how long the illustration was seen and then clears it.
     */
    private var mCurrentIllustrationId: Int? = null
    /**
     * The play/pause background fades out after 5 seconds only the first time the pause button
     * appears while audio plays; restarting listening from the current page sets this back to
     * true.
     */
    private var isFirstShowBottomPauseBtn = true

    /**
     * Sends the system back action through backClick, so the shelf or retention dialogs can appear
     * before the reader finishes.
     */
    private val backPressed = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            backClick()
        }
    }

    /**
     * Time of the last onResume, formatted as "yyyy-MM-dd hh:mm:ss"; hh is the 12-hour field, so
     * morning and evening times share the same text.
     */
    private var saveStartTime = ""

    /**
     * Saves reading history through the view model. When the chapter index is above the configured
     * restore_reader_chapter_min_index, it also records that the reader did not finish normally,
     * together with the current time. The history itself is sent only when reading has moved off
     * the very first position, meaning the chapter position or the chapter index is above 0.
     */
    fun addBookHistory() {
        val readTime = TimeMemory.currentBookWatchTime
        val durChapterPos = ReadBook.book?.durChapterPos ?: 0
        val durChapterIndex = ReadBook.book?.durChapterIndex ?: 0
        if (durChapterIndex > TaskConfigManager.getAppConfig().restore_reader_chapter_min_index) {
            SpUtils.putBoolean("key_read_page_normal_finish", false)
            SpUtils.putLong(
                "key_last_read_page_show_time", System.currentTimeMillis()
            )
        }
        if (durChapterPos > 0 || durChapterIndex > 0) {
            ReadBook.book?.let {
                // The view model takes the last-listened state as 1 or 0 rather than as a boolean.
                val isLastListen = if (it.lastListen) 1 else 0
                SpUtils.putLong("long_read_date", System.currentTimeMillis())
                mViewModel.addBookHistory(
                    bookId,
                    chapterId,
                    durChapterPos,
                    readTime - lastReportReadTime,
                    mBookBean?.trace_info ?: "",
                    isLastListen
                )
                // The baseline moves only after a report is handed over, so time read before
                // history applies (both values 0) is carried into the first report.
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
        // Collects the lines of the segment across all pages of the chapter, and stops when there
        // are none or when the highlighted content is empty.
        val textLines = ChapterProvider.getTextLineListWithSegmentId(segmentId, textPages)
        if (textLines.isEmpty() || bgLineBean.content.isEmpty()) {
            return
        }
        val sb = StringBuilder()
        textLines.forEach { textLine ->
            sb.append(textLine.text)
        }
        // Position of the content in the lines' text joined with no separators, or -1 when it is
        // not there. With -1 the check below never passes, because the counter starts at 0 and
        // only grows, so nothing is marked.
        val bgIndex = sb.toString().indexOf(bgLineBean.content)
        // Walks the same lines as the joined text, one count per character. Each paragraph-ending
        // line adds one more count, which the joined text above does not contain.
        var charCount = 0
        // Marking starts at the first line whose range from charCount to charCount plus its length
        // contains bgIndex, and the upper end is inclusive. For lines "abcd" and "efgh" with
        // content "ef" at index 4, the first line matches. Its four characters are counted but not
        // marked, and then 'e' and 'f' at counts 4 and 5 are marked.
        textLines.forEachIndexed { lineIndex, textLine ->
            if (bgIndex >= charCount && bgIndex <= charCount + textLine.text.length) {
                // Highlight from the line that contains the start of the content
                for (index in lineIndex until textLines.size) {
                    // Stops once the counter has passed the last character of the content.
                    if (charCount >= bgIndex + bgLineBean.content.length) {
                        return
                    }
                    // takeWhile on a list builds its result before forEach raises the counter, so
                    // it keeps or drops a whole line; the range check inside is what limits
                    // marking to the content's own characters.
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
            // Applies only while the line holding the start has not been reached; inside the
            // marking loop above no extra count is added for paragraph ends.
            if (textLine.isParagraphEnd) {
                charCount += 1
            }
        }
    }

    /**
     * Leaving the reader may first offer adding the book to the shelf or show a retention dialog.
     */
    private fun backClick() {
        // When the watch time is between 60 and 240 inclusive and the book is not on the shelf
        // (in_bookshelf not 1, null included), the add-to-shelf dialog appears instead of
        // finishing. Its first callback finishes the activity, and its second adds the book with a
        // true flag; createObserver finishes the activity when backAddShelf later emits true.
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
        // Current chapter from the loaded list, or null while no list has arrived; a null chapter
        // passes the grade check below.
        val curChapter = mChapterList?.get(ReadBook.durChapterIndex)

        // The retention offer needs more than 240 of watch time, a chapter grade other than 2, and
        // enough time since the last offer. With read_back_retention_duration at 30, 30 × 1000 ×
        // 60 = 1,800,000 ms must have passed since the stored date.
        if (TimeMemory.currentBookWatchTime > 240 && curChapter?.grade != 2) {
            val readBackRetentionDuration =
                TaskConfigManager.getAppConfig().read_back_retention_duration
            val lastShowRetentionDialogDate =
                Date().time - (SpUtils.getLong("last_show_retention_dialog_date", 0L))
            if (lastShowRetentionDialogDate >= (readBackRetentionDuration * 1000 * 60)) {
                // The activity stays open until the server answers. A non-null answer records the
                // time and hands the data to the retention dialog, whose callback finishes the
                // activity; a null answer finishes it at once.
                mViewModel.backReadRetention(ReadBook.curChapterId).observe(this) {
                    if (it != null) {
                        SpUtils.putLong("last_show_retention_dialog_date", Date().time)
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
                return
            }
        }
        finish()
    }

    /**
     * Both volume keys use this check. Pages turn by volume key only when pageAnim is not 3, no
     * highlight-audio lock is active, listen reading is off, the related-books sheet is not
     * showing and the bottom menu is not visible. Otherwise onKeyDown falls through to the default
     * handling.
     */
    private fun canVolumeUpFlipPage(): Boolean {
        if (ReadBook.pageAnim() != 3 && !mIsVolumeKeyValid && !ChapterPlayerService.inListenRead()) {
            if (relatedBooksBottomSheetDialog?.isShowing != true) {
                if (mBinding.bottomCl.visibility != View.VISIBLE) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Created the first time a retention answer arrives and reused afterwards.
     */
    private var backReadRetentionDialog: BackReadRetentionDialog? = null

    /**
     * Registered in onResume and unregistered in onPause. Android's unregisterReceiver throws for
     * a receiver that is not registered, so these two calls have to stay paired.
     */
    private val timeBatteryReceiver = TimeBatteryReceiver()

    /**
     * Snapshot of the chapter index and position taken when the menu opens or a chapter jump
     * starts. The cancel button under the chapter tip calls confirmChapterSelect, which returns to
     * this snapshot.
     */
    private var selectChapterIndex = 0
    private var selectChapterOffset = 0

    /**
     * Built on first use with the bookId current at that moment. A click looks the chapter up by
     * id in mChapterList, so the index stays correct while the adapter is reversed; indexOfFirst
     * gives -1 when the id is missing, and only a null list falls back to 0. The skip starts at
     * offset 0, and the callback's needRePlay sets ReadBook.curChapterReadSkip.
     */
    val mChapterAdapter by lazy {
        ChapterListAdapter(bookId).apply {
            setOnItemClickListener { adapter, _, position ->
                val bean = adapter.data[position] as Chapter
                val clickIndex = mChapterList?.indexOfFirst { it.id == bean.id } ?: 0
                mBinding.readView.setListenBookUserActionMode(true)
                val callBack = object : ReadBook.SkipCallback {
                    override fun needRePlay() {
                        ReadBook.curChapterReadSkip = true
                    }
                }
                ReadBook.skipToChapter(clickIndex, 0, callBack)
                // Uses the adapter position, which follows the adapter's current order, not the
                // chapter index passed to skipToChapter.
                setCurrentIndex(position)
                showHideMenu(false)
            }
        }
    }

    private var mUserReportBottomDialog: UserReportBottomDialog? = null

    /**
     * Passed to the ad SDK with each page request; any bid it reports is forwarded to
     * reportBidAdShow.
     */
    private var mBidCallback: AdBidCallback = AdBidCallback { s -> reportBidAdShow(s) }

    /**
     * Posted by upListenRead to continue highlighting on the next page. Each upListenRead call
     * removes it first, so at most the latest one is pending.
     */
    private var mNextPageRunnable = Runnable { runNextPageReadAloud() }

    /**
     * Part of the spoken text that did not fit on the current page; runNextPageReadAloud feeds it
     * back into upListenRead.
     */
    private var mNextPageReadAloud = ""

    /**
     * Clears the volume-key lock once the 60-second delay set by highLightLineClick or
     * validKeyVolume has passed.
     */
    private val mVolumeKeyRunnable = Runnable { mIsVolumeKeyValid = false }

    /**
     * Posted 5 seconds after showVipToastTip shows the tip; onDestroy removes it.
     */
    private var mHideVipTipRunnable = Runnable { hideVipToastTip() }

    /**
     * Each animation is loaded once on first use and then reused for every show and hide of the
     * menus and panels.
     */
    private val mTopInAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.anim_readbook_top_in) }
    private val mTopOutAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.anim_readbook_top_out) }
    private val mBottomInAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.anim_readbook_bottom_in) }
    private val mBottomOutAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.anim_readbook_bottom_out) }
    /**
     * 200 ms fades used for the dim background behind the chapter panel and for the VIP tip.
     */
    private val mAlpha: Animation by lazy { AlphaAnimation(0.0F, 1.0F).apply { duration = 200L } }
    private val mAlphaOut: Animation by lazy { AlphaAnimation(1.0F, 0.0F).apply { duration = 200L } }

    // 缩小播放/暂停按钮背景，动画结束后由监听器隐藏
    private var hidePauseBgRunnable: Runnable = Runnable {
        // Shrinks the background to 20% of its size around its centre in 100 ms. The event
        // handlers post this 5 seconds after playback starts, and remove it when playback pauses
        // or the listen controller opens.
        val animation = ScaleAnimation(
            1.0F, 0.2F, 1.0F, 0.2F,
            Animation.RELATIVE_TO_SELF, 0.5F,
            Animation.RELATIVE_TO_SELF, 0.5F
        )
        animation.duration = 100L
        mBinding.vPlayPauseBg.startAnimation(animation)
        animation.setAnimationListener(HidePauseBgRunnableListener(this))
    }

    /**
     * Runs on every "moveNextPage" event, so it limits itself. It stops on the app's first open,
     * when notifications are already on, and when the lifetime counter reaches
     * notification_show_times_total. On a day already recorded, it stops once the daily counter
     * reaches 2 or the session is shorter than (first + second) × 60. Otherwise the session must
     * be at least first × 60. With first 5 and second 35, those limits are 300 and 2400.
     */
    private fun checkNotificationPermission() {
        if (AppState.isFirstOpen) {
            DebugLog.log("checkNotificationPermission", "is_first_open")
            return
        }

        if (NotificationUtils.areNotificationsEnabled(this)) {
            DebugLog.log("checkNotificationPermission", "isEnable")
            return
        }

        // Lifetime counter with no reset in this method; once it reaches the configured total the
        // dialog stops appearing.
        var totalShowTimes = SpUtils.getInt("key_total_show_notification_times")
        if (totalShowTimes >= TaskConfigManager.getAppConfig().notification_show_times_total) {
            DebugLog.log("checkNotificationPermission", "totalShowTimes>5")
            return
        }

        val lastShowDate = SpUtils.getString("key_last_show_notification_date")
        val currDate = DateUtil.getTodayDateString()
        DebugLog.log("checkNotificationPermission", "TimeMemory.watchTimeSession ${TimeMemory.watchTimeSession}")
        var todayShowTimes = SpUtils.getInt("key_today_show_notification_times")
        if (lastShowDate == currDate) {
            // 今天已经弹出过了
            if (todayShowTimes >= 2) {
                DebugLog.log("checkNotificationPermission", "todayShowTimes>2")
                return
            } else {
                // 时长判断
                if (TimeMemory.watchTimeSession < TaskConfigManager.getAppConfig().notification_first_show_read_time * 60 + TaskConfigManager.getAppConfig().notification_second_show_read_time * 60) {
                    DebugLog.log("checkNotificationPermission", "not duration 40 min")
                    return
                }
            }
        } else {
            // 时长判断
            if (TimeMemory.watchTimeSession < TaskConfigManager.getAppConfig().notification_first_show_read_time * 60) {
                DebugLog.log("checkNotificationPermission", "not duration 5 min")
                return
            }
        }

        DebugLog.log("checkNotificationPermission", "show")
        // Choosing settings sets mIsSettingNotification, so the next onResume can close this
        // dialog if notifications were turned on there.
        mNotificationPermissionSettingDialog = NotificationPermissionSettingDialog(this, object : NotificationPermissionSettingDialog.Callback {
            override fun goSetting() {
                mIsSettingNotification = true

                //去通知页
                NotificationUtils.openNotificationSetting(this@ReadActivity)
            }

            override fun close() {

            }

        })

        mNotificationPermissionSettingDialog?.show()
        // The date and both counters are saved right after show, whatever the user then picks.
        SpUtils.putString("key_last_show_notification_date", currDate)


        todayShowTimes += 1
        SpUtils.putInt("key_today_show_notification_times", todayShowTimes)

        totalShowTimes += 1
        SpUtils.putInt("key_total_show_notification_times", totalShowTimes)
    }

    /**
     * Runs while the spoken text is on the visible page. It takes down a listen controller that
     * was raised and shows the play/pause button, which leaves user-action mode. It tints that
     * button when its background is showing, and the first time it appears during playback it
     * schedules the 5-second shrink of the background.
     */
    private fun handleBottomListenControl() {
        if (mIsShowListenController) {
            if (mBinding.rlListenControl.visibility == View.VISIBLE) {
                mIsShowListenController = false
                mBinding.rlListenControl.gone()
            }
        }

        if (mBinding.rlReadListenPlayPause.visibility != View.VISIBLE) {
            mBinding.readView.setListenBookUserActionMode(false)
            mBinding.rlReadListenPlayPause.visible()

            if (mBinding.vPlayPauseBg.isVisible) {
                mBinding.ivListenPlayStatus.drawable.mutate().apply {
                    this.setTint(ReadBookConfig.seekbarTextColor)
                }
                mBinding.tvListenPlayStatus.setTextColor(ReadBookConfig.seekbarTextColor)
            }

            if (isFirstShowBottomPauseBtn && ListenPlayerHelper.isPlaying()) {
                isFirstShowBottomPauseBtn = false
                MainHandler.run {
                    remove(hidePauseBgRunnable)
                    postDelay(5 * 1000L, hidePauseBgRunnable)
                }
            }
        }
    }

    /**
     * Scans the tracked activity stack for any ReadActivity; onDestroy leaves ReadBook's callback,
     * message and read proxy in place while one is found.
     */
    private fun hasReadActivity(): Boolean {
        val allActivities = ActivityStackManager.getAllActivity()
        for (activity in allActivities) {
            if (activity.javaClass == ReadActivity::class.java) {
                return true
            }
        }

        return false
    }

    /**
     * Static nested listener holding the activity; only the end of the shrink animation matters,
     * and it sets the background to GONE.
     */
    private class HidePauseBgRunnableListener(private val activity: ReadActivity) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {  }

        override fun onAnimationEnd(animation: Animation?) {
            activity.mBinding.vPlayPauseBg.gone()
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

    }

    /**
     * Fills the chapter panel from mChapterList. The status line shows the total count when
     * novelProcessName equals the completed text, and otherwise the last chapter's name. The
     * adapter gets this same list as its data through the cast. The highlight and scroll use
     * durChapterIndex, which matches adapter positions only while the list is in forward order.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initChapterList() {
        mBinding.tvNovelName.text = "目录"
        mBinding.tvChapterStatus.text  = if (ReadBook.book?.novelProcessName == "已完结") {
            "已完结 共${mChapterList?.size}章"
        } else {
            "连载至 ${mChapterList?.last()?.name}"
        }

        // 设置适配器
        mChapterAdapter.setNewInstance(mChapterList as MutableList<Chapter>)
        mChapterAdapter.notifyDataSetChanged()

        // 设置目录滚动到上次阅读位置
        mChapterAdapter.setCurrentIndex(ReadBook.durChapterIndex)
        mBinding.rvChapter.scrollToPosition(ReadBook.durChapterIndex)
    }

    /**
     * A theme name stored on ReadBook wins. Without one, the config's themeName is applied only
     * when themeBeanList has a matching entry, so an unknown name leaves the style untouched.
     * switchBg clears ReadBook.themeName, which makes later calls use the config.
     */
    private fun initThemeBg() {
        val themeName = ReadBook.themeName

        if (themeName == null) {
            val configThemeName = getAppViewModel().themeBeanList
                .firstOrNull { it?.themeName == ReadBookConfig.config.themeName }?.themeName
            if (configThemeName != null) {
                setReadBookStyle(configThemeName)
            }
        } else {
            setReadBookStyle(ReadBook.themeName!!)
        }
    }

    private fun onBackButtonClick(activity: ReadActivity, it: View) {
        activity.backClick()
    }

    /**
     * Both tab handlers set isSelectChapter and redraw through updateDirectoryUI, which requests
     * the chapter list instead when none has loaded.
     */
    private fun selectChapterTab(activity: ReadActivity, v: View) {
        activity.isSelectChapter = true
        activity.updateDirectoryUI()
    }

    private fun deselectChapterTab(activity: ReadActivity, v: View) {
        activity.isSelectChapter = false
        activity.updateDirectoryUI()
    }

    /**
     * In night mode this restores the day style saved as JSON under TARGET_KEY. A parse failure
     * yields null, so no theme switch happens, but the status bar is still set to light mode. An
     * empty entry switches to yellow. From any other theme it switches to night with dark status
     * bar icons.
     */
    private fun toggleNightMode(activity: ReadActivity, it: View) {
        activity.hideSelectChapterTip()

        if (ReadBookConfig.themeName == NIGHT_STYLE) {
            val resultTemp = MMKV.defaultMMKV().decodeString(TARGET_KEY)
            if (!TextUtils.isEmpty(resultTemp)) {
                val dayStyleConfig = try {
                    GSON.fromJson<ReadBookConfig.Config?>(resultTemp, object : TypeToken<ReadBookConfig.Config>() {}.type)
                }catch (e: Throwable) {
                    null
                }
                if (dayStyleConfig != null) {
                    val dayTheme = getAppViewModel().themeBeanList
                        .firstOrNull { StringUtils.equals(it?.themeName, dayStyleConfig.themeName) }
                    // The theme named in the saved config is looked up in themeBeanList before
                    // switching, and the non-null assertion requires it to be there.
                    activity.switchBg(dayTheme!!.themeName)
                }
            } else {
                activity.switchBg(YELLOW_STYLE)
            }

            BarUtils.setStatusBarLightMode(activity, true)
        } else {
            activity.switchBg(NIGHT_STYLE)
            BarUtils.setStatusBarLightMode(activity, false)
        }
    }

    /**
     * 底部菜单
     */
    private fun onReadSettingClick(view: View) {
        // Closes the chapter panel first and brings the top bar back if it was hidden, then
        // toggles the settings panel. The tab icons are redrawn afterwards because their selected
        // look depends on which panel is visible.
        hideSelectChapterTip()
        if (mBinding.chapterFl.isVisible) {
            mBinding.chapterFl.startAnimation(mBottomOutAnim)
            mBinding.chapterFl.isVisible = false
            mBinding.chapterBg.isVisible = false
            if (!mBinding.barView.isVisible) {
                mBinding.barView.startAnimation(mTopInAnim)
                mBinding.barView.isVisible = true
            }
        }
        mBinding.readSettingView.isVisible = !mBinding.readSettingView.isVisible
        updateBottomTabBarUi()
    }

    /**
     * 书籍加入/移除书架
     */
    private fun onBookShelfClick(view: View) {
        // isSelf false means the book is not on the shelf, so it is added. Any other state removes
        // the book, a null ReadBook.book included.
        hideSelectChapterTip()
        val book = ReadBook.book
        if (book != null && !book.isSelf) {
            addBookShelf()
            mBookBean?.in_bookshelf = 1
            mBookDetailBean?.in_bookshelf = 1
            showToast("加入成功")
        } else {
            delBookShelf()
            showToast("已移出书架")
        }
    }

    /**
     * 底部tab点击
     */
    private fun onBottomTabClick(view: View) {
        clickTab()
    }

    /**
     * 目录排序选择
     */
    private fun onDirectoryChapterSortClick(view: View) {
        // Flips the order, replaces the adapter data with a reversed copy, finds the current
        // chapter by id in the new order and scrolls to the top. With 100 chapters and the current
        // one at index 9, the highlighted position becomes 90.
        isReverseOrder = !isReverseOrder
        setChapterSortIcon()
        mChapterAdapter.setNewInstance(
            mChapterAdapter.data.reversed() as MutableList<Chapter>
        )
        val index = mChapterAdapter.data
            .indexOfFirst {
                it.id == ReadBook.curChapterId.toString()
            }
        mChapterAdapter.setCurrentIndex(index)
        mBinding.rvChapter.scrollToPosition(0)
    }

    /**
     * 上一章
     */
    private fun onChapterPrevClick(view: View) {
        // updateChapterTipUi snapshots the position before moving, so the tip's cancel button can
        // return to it. The top and bottom previous-chapter buttons behave the same way.
        if (ReadBook.durChapterIndex == 0) {
            ToastUtils.showShort("已是第一章")
        } else {
            updateChapterTipUi()
            ReadBook.moveToPrevChapter(true, false)
            mBinding.seekbar.progress = ReadBook.durChapterIndex
        }
    }

    /**
     * 底部目录上一章
     */
    private fun onBottomChapterPrevClick(view: View) {
        if (ReadBook.durChapterIndex == 0) {
            ToastUtils.showShort("已是第一章")
        } else {
            updateChapterTipUi()
            ReadBook.moveToPrevChapter(true, false)
            mBinding.seekbar.progress = ReadBook.durChapterIndex
        }
    }

    /**
     * 下一章
     */
    private fun onChapterNextClick(view: View) {
        // The last index is chapterSize - 1; for 120 chapters, index 119 shows the last-chapter
        // toast instead of moving.
        if (ReadBook.durChapterIndex >= ReadBook.chapterSize - 1) {
            ToastUtils.showShort("已是最后一章")
        } else {
            updateChapterTipUi()
            ReadBook.moveToNextChapter(true)
            mBinding.seekbar.progress = ReadBook.durChapterIndex
        }
    }

    /**
     * 底部目录下一章
     */
    private fun onBottomChapterNextClick(view: View) {
        if (ReadBook.durChapterIndex >= ReadBook.chapterSize - 1) {
            ToastUtils.showShort("已是最后一章")
        } else {
            updateChapterTipUi()
            ReadBook.moveToNextChapter(true)
            mBinding.seekbar.progress = ReadBook.durChapterIndex
        }
    }

    /**
     * 跳转到所选章节
     */
    private fun confirmChapterSelect(view: View) {
        // Returns to the snapshot taken by updateChapterTipUi or by showHideMenu. The cancel
        // button is greyed and disabled until the next snapshot. compoundDrawables[1] is the top
        // drawable, in Android's left, top, right, bottom order.
        val icon: Drawable = mBinding.tvSelectChapterCancel.compoundDrawables[1].mutate()
        icon.setTint(ReadBookConfig.seekCancelColor)
        mBinding.tvSelectChapterCancel.setTextColor(ReadBookConfig.seekCancelColor)
        mBinding.tvSelectChapterCancel.isEnabled = false
        mBinding.tvSelectChapterName.text = ReadBook.bookChapterList[selectChapterIndex].title
        // The first chapter shows 0; any other index counts chapters up to and including the
        // selection. For example, with 200 chapters and index 49 the value is 50 / 200 * 100 = 25
        // before being formatted with 2 decimals. The last index always gives 100.
        val progress: Number = if (selectChapterIndex == 0)
            selectChapterIndex
        else selectChapterIndex + 1.0f
        mBinding.tvSelectChapterSchedule.text =
            NumberUtils.format(progress.toFloat() / ReadBook.chapterSize * 100, 2) + "%"
        mBinding.seekbar.progress = selectChapterIndex
        mBinding.readView.setListenBookUserActionMode(true)
        ReadBook.skipToChapter(
            selectChapterIndex,
            selectChapterOffset
        ) {
            updateChapterTipUi()
        }
    }

    /**
     * 目录面板显示/隐藏
     */
    private fun toggleChapterPanel(view: View) {
        // Closes the settings panel, then swaps the top bar and the chapter panel. Each animation
        // is picked from the view's visibility before the change. barView takes chapterFl's old
        // visibility before chapterFl flips, so the bar hides when the panel opens and returns
        // when it closes.
        hideSelectChapterTip()
        if (mBinding.readSettingView.isVisible) {
            mBinding.readSettingView.isVisible = false
        }
        mBinding.barView.startAnimation(
            if (!mBinding.barView.isVisible) mTopInAnim else mTopOutAnim
        )
        mBinding.barView.isVisible = mBinding.chapterFl.isVisible
        mBinding.chapterFl.startAnimation(
            if (!mBinding.chapterFl.isVisible) mBottomInAnim else mBottomOutAnim
        )
        mBinding.chapterFl.isVisible = !mBinding.chapterFl.isVisible
        mBinding.chapterBg.startAnimation(
            if (!mBinding.chapterBg.isVisible) mAlpha else mAlphaOut
        )
        mBinding.chapterBg.isVisible = !mBinding.chapterBg.isVisible
        // Reopening the panel puts a reversed list back in forward order and scrolls to the
        // current chapter, so the panel opens the same way each time.
        if (mBinding.chapterFl.isVisible) {
            updateBottomTabBarUi()
            // 重新打开目录时恢复为正序
            if (isReverseOrder) {
                isReverseOrder = false
                setChapterSortIcon()
                mChapterAdapter.setNewInstance(
                    mChapterAdapter.data.reversed() as MutableList<Chapter>
                )
                val index = mChapterAdapter.data
                    .indexOfFirst {
                        it.id == ReadBook.curChapterId.toString()
                    }
                mChapterAdapter.setCurrentIndex(index)
                mBinding.rvChapter.scrollToPosition(index)
            }
        } else {
            updateBottomTabBarUi()
        }
        updateDirectoryUI()
    }

    /**
     * 点赞评论并上报
     * type: 1 书评, 2 章评, 3 段评, 其他 图评
     */
    private fun likeCommentAndReport(type: Int, commentId: String, likeStatus: Int, isGod: Boolean) {
        // Sends the like request that matches the type and observes it with an empty observer, so
        // the result is ignored. It then reports the click using the chosen type name, which is
        // "god_comment" for a paragraph comment flagged isGod.
        val commentType = when (type) {
            1 -> {
                mViewModel.likeBookComment(commentId, likeStatus).observe(this) { }
                "book_comment"
            }
            2 -> {
                mViewModel.likeChapterComment(commentId, likeStatus).observe(this) { }
                "chapter_comment"
            }
            3 -> {
                mViewModel.likeChapterParagraphComment(commentId, likeStatus).observe(this) { }
                if (isGod) "god_comment" else "paragraph_comment"
            }
            else -> {
                mViewModel.likeChapterIllustrationComment(commentId, likeStatus).observe(this) { }
                "illustration_comment"
            }
        }
        ReaderDataAPI.likeClick(
            commentType,
            likeStatus.toString(),
            ReadBook.book?.bookId.toString(),
            ReadBook.durChapterIndex,
            ReadBook.curChapterId.toString(),
            commentId
        )
    }

    /**
     * 章首竞价广告展示上报
     */
    private fun reportBidAdShow(ecpm: String?) {
        // Reports a bid shown at the chapter-start slot. The chapter index is durChapterIndex + 1,
        // and the ecpm is divided by 10, so "120" becomes "12.0". A null or unparsable value
        // becomes "0.0".
        val bean = AdBean()
        val report = AdReport()
        report.adContentType = "激励信息流"
        report.adPosition = "章首"
        report.bookId = mBookBean?.id?.toLong()
        report.chapterIndex = ReadBook.durChapterIndex + 1
        bean.adReport = report
        bean.ecpm = ((ecpm?.toFloatOrNull() ?: 0.0f) / 10).toString()
        com.zalroro.peanut.videoAd.http.DataAPI.adShow(bean)
    }

    /**
     * 隐藏会员提示
     */
    private fun hideVipToastTip() {
        mBinding.llVipToastTip.gone()
    }

    /**
     * 朗读下一页
     */
    private fun runNextPageReadAloud() {
        // The remainder is not cleared after use; a later upListenRead call replaces it or cancels
        // the pending runnable.
        if (mNextPageReadAloud.isNotEmpty()) {
            upListenRead(mNextPageReadAloud)
        }
    }


    /**
     * Registers every EventBus channel this reader listens to. Handlers that touch reading state
     * first check ReadBook.isUseCache(bookId), so events that arrive while the cache holds another
     * book are ignored.
     */
    private fun observeLiveBus() {
        observeEvent<String>("timeChanged") {
            mBinding.readView.upTime()
        }
        observeEvent<Int>("batteryChanged") {
            mBinding.readView.upBattery(it)
        }
        // Redraws the background and style, restyles the menus and saves the config. When the
        // value is true and the current page's pageStyle is not 4, the chapter content is reloaded
        // and the early return skips the plain redraw. Otherwise the pages are redrawn with their
        // offset reset.
        observeEvent<Boolean>("upConfig") {
            if (ReadBook.isUseCache(bookId)) {
                mBinding.readView.upBg()
                mBinding.readView.upStyle()
                upDialogStyle()
                ReadBookConfig.save()
                if (it) {
                    val textChapter = ReadBook.curTextChapter!!
                    if (textChapter.pages[ReadBook.durPageIndex].pageStyle != 4) {
                        ReadBook.loadContent(true)
                        return@observeEvent
                    }
                }
                mBinding.readView.upContent(0, true)
            }
        }
        // Posted with true by setReadBookStyle; the config is saved only when the value is true,
        // and the pages are redrawn either way.
        observeEvent<Boolean>("upSkinChange") {
            mBinding.readView.upBg()
            mBinding.readView.upStyle()
            upDialogStyle()
            if (it) ReadBookConfig.save()
            mBinding.readView.upContent(0, true)
        }
        observeEvent<Boolean>("should_show_ad") {
        }

        // Asks the ad SDK to check ahead for a coming chapter. It skips this during listen reading
        // and for VIP or SVIP users. chapterNo is durChapterIndex + 2 here against + 1 in
        // should_show_wbl_feed: for durChapterIndex 4 that is 6 here and 5 there.
        observeEvent<Boolean>("should_req_wbl_feed") {
            if (ReadBook.isUseCache(bookId)) {

                if (ChapterPlayerService.inListenRead()) {
                    return@observeEvent
                }

                if (UserManager.isVip || UserManager.isSVip) {
                    return@observeEvent
                }
                val curChapterIndex = ReadBook.durChapterIndex + 2

                AdInitialize.getInstance().checkNextChapter(
                    this, PageOptions.Builder()
                        .gender(UserManager.getAdGender())
                        .bgType(1)
                        .isInNoAdTime(if (AdManager.isInNoAdTime()) 1 else 0)
                        .isActiveCall(0)
                        .isDarkMode(if (ReadBookConfig.themeName == "night") 1 else 0)
                        .bookId(ReadBook.book?.bookId.toString())
                        .chapterNo(curChapterIndex)
                        .chapterMaxNo(ReadBook.chapterSize)
                        .bidCallback(mBidCallback)
                        .bid("0")
                        .build(), checkNextChapterCallback(this)
                )
            }
        }

        // Reports the ad request for the chapter-start slot and asks the SDK for the page ad,
        // under the same listen and VIP checks as the preload. The membership callback opens the
        // VIP center from whichever activity is on top, which may not be this one.
        observeEvent<Boolean>("should_show_wbl_feed") {
            if (ReadBook.isUseCache(bookId)) {

                if (ChapterPlayerService.inListenRead()) {
                    return@observeEvent
                }

                if (UserManager.isVip || UserManager.isSVip) {
                    return@observeEvent
                }
                val curChapterIndex = ReadBook.durChapterIndex + 1

                com.zalroro.peanut.videoAd.http.DataAPI.adRequest("章首", ReadBook.book?.bookId, ReadBook.durChapterIndex + 1)

                AdInitialize.getInstance().turningUpADPage(
                    this, PageOptions.Builder()
                        .gender(UserManager.getAdGender())
                        .bgType(1)
                        .isInNoAdTime(if (AdManager.isInNoAdTime()) 1 else 0)
                        .isActiveCall(0)
                        .isDarkMode(if (ReadBookConfig.themeName == "night") 1 else 0)
                        .bookId(ReadBook.book?.bookId.toString())
                        .chapterNo(curChapterIndex)
                        .chapterMaxNo(ReadBook.chapterSize)
                        .bidCallback(mBidCallback)
                        .bid("0")
                        .setMembershipCallback {
                            DebugLog.log("setMembershipCallback")
                            ActivityStackManager.getCurrentActivity()?.let { activity ->
                                VipCenterActivity.start(
                                    activity,
                                    "read_feed_sdk"
                                )
                            }
                        }
                        .build(), turningUpAdCallback(this)
                )
            }

        }

        // Each page turn in this book re-runs the notification permission check, which limits
        // itself by counters and reading time.
        observeEvent<Boolean>("moveNextPage") {
            if (!ReadBook.isUseCache(bookId)) {
                return@observeEvent
            }
            checkNotificationPermission()

        }

        // Carries the text being spoken. It is applied only while listening and not paused, and it
        // is immediate when the user has moved the page by hand.
        observeEvent<String>("listen_update") {
            if (!ReadBook.isUseCache(bookId)) {
                return@observeEvent
            }
            if (ListenPlayerHelper.isListening() && !mIsPause) {
                upListenRead(it, mBinding.readView.getListenBookUserActionMode())
            }

        }

        observeEvent<Boolean>("com.qiniu.novel.play_state_by_user") {
        }
        // Also posted by the controller's close button in initView, which routes the close through
        // stopListenBook.
        observeEvent<Boolean>("stop_listen") {
            stopListenBook()
        }

        // Handled only on the first render after create, resume or a listen restart. It syncs the
        // listen highlight, reports the page, starts tracking any illustration, and shows the
        // continue-listen bar once when the intent asked for it.
        observeEvent<Boolean>("cur_page_render_success") {
            if (!ReadBook.isUseCache(bookId)) {
                return@observeEvent
            }
            if (isFirstRender) {
                isFirstRender = false
                //再听当前页
                if (ListenPlayerHelper.isListening() && !mIsPause) {
                    upFirstListenRead()
                }

                ReaderDataAPI.reportCurrentTextPage(
                    ReadBook.book?.bookId.toString(),
                    ReadBook.curChapterId.toString(),
                    mBinding.readView.pageFactory.curPage
                )
                // 插画打点
                if (mBinding.readView.pageFactory.curPage.hasIllustration) {
                    illustrationPageShow(mBinding.readView.pageFactory.curPage.chapterIllustrationBean?.id)
                }
                IllustrationPageManager.startReadTextPage(
                    mBinding.readView.pageFactory.curPage,
                    chapterId.toString()
                )
                if (mIsShowContinueListen) {
                    mIsShowContinueListen = false
                    mBinding.rlContinueListen.visible()
                }
            }
        }
        observeEvent<Boolean>("show_fetch_chapter_end_recommend") {
            if (!ReadBook.isUseCache(bookId)) {
                return@observeEvent
            }
            if (ReadBook.canFetchChapterEndRecommend()) {
                val chapterId = ReadBook.curChapterId
                mViewModel.fetchChapterEndBookList(chapterId)
            }
        }
        // With true, the time the illustration has been watched so far is reported, formatted with
        // "#.#": 12,345 ms gives "12.3". With false, a running timer restarts from now, so the
        // time counted after the return starts fresh.
        observeEvent<Boolean>("app_back_event") {
            if (!ReadBook.isUseCache(bookId)) {
                return@observeEvent
            }
            if (it) {
                if (mIllustrationStartShowTime > 0 && mCurrentIllustrationId != null) {
                    // 后台插画打点
                    val readTime =
                        DecimalFormat("#.#").format((System.currentTimeMillis() - mIllustrationStartShowTime) / 1000.0)
                    ReaderDataAPI.leaveIllustration(
                        mCurrentIllustrationId.toString(),
                        readTime,
                        ReadBook.book?.bookId.toString(),
                        ReadBook.durChapterIndex
                    )
                }
            } else {
                if (mIllustrationStartShowTime > 0 && mCurrentIllustrationId != null) {
                    mIllustrationStartShowTime = System.currentTimeMillis()
                }

            }
        }
        // onCreate posts its own bookId here before this instance registers its observers, so an
        // older reader showing the same book finishes when a new one opens.
        observeEvent<Long>("open_new_book") {
            if (bookId == it) {
                finish()
            }
        }
        // Ignores play state for any other book. Playing shows the playing icon with "暂停播放" and
        // schedules the background shrink. Paused shows the paused icon with "继续听书", keeps the
        // background visible and cancels the shrink.
        observeEvent<Boolean>("com.qiniu.novel.play_state") {
            if (bookId != ListenPlayerHelper.currentListenBook?.id?.toLong()) return@observeEvent
            if (it) {
                mBinding.ivListenPlayStatus.setImageResource(R.mipmap.icon_read_listen_play)
                val drawable = mBinding.ivListenPlayStatus.drawable.mutate()
                drawable.setTint(ReadBookConfig.seekbarTextColor)
                mBinding.run { tvListenPlayStatus.setTextColor(ReadBookConfig.seekbarTextColor) }
                mBinding.tvListenPlayStatus.text = "暂停播放"
                MainHandler.remove(hidePauseBgRunnable)
                MainHandler.postDelay(5000, hidePauseBgRunnable)
            } else {
                mBinding.ivListenPlayStatus.setImageResource(R.mipmap.icon_read_listen_pause)
                val drawable = mBinding.ivListenPlayStatus.drawable.mutate()
                drawable.setTint(ReadBookConfig.seekbarTextColor)
                mBinding.run {
                    tvListenPlayStatus.setTextColor(ReadBookConfig.seekbarTextColor)
                    vPlayPauseBg.visible()
                }
                mBinding.tvListenPlayStatus.text = "继续听书"
                MainHandler.remove(hidePauseBgRunnable)
            }
        }
        // Reloads the user profile after a successful VIP purchase; the result is not used here.
        observeEvent<Boolean>("open_vip_success") {
            if (it) {
                mViewModel.fetchUserProfile().observe(this) {
                }
            }
        }

        observeEvent<Boolean>("no_next_page") {
            if (it) {
                mBookBean?.let { book ->
                    BookEndRecommendActivity.start(this, book)
                }
            }
        }

    }

    /**
     * Stores the book as JSON under key_last_read_book and then asks the widget to refresh.
     */
    private fun saveLastReadBook(bookBean: BookBean?) {
        bookBean?.let {
            SpUtils.putString("key_last_read_book", GsonUtils.toJson(it))
        }
        sendBroadcastForAppWidget(bookBean)
    }


    /**
     * Runs only when the widget flag is set. It sends an implicit APPWIDGET_UPDATE broadcast with
     * no component or widget ids, and any failure is swallowed.
     */
    private fun sendBroadcastForAppWidget(bookBean: BookBean?) {
        if (SpUtils.getBoolean("key_add_read_widget") && bookBean != null) {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = "android.appwidget.action.APPWIDGET_UPDATE"
            try {
                sendBroadcast(intent)
            } catch (e: Throwable) {
            }

        }
    }

    /**
     * The label names the order a tap would switch to: "正序" while reversed, "倒序" otherwise. The
     * icon comes from the night set only for the "night" theme.
     */
    private fun setChapterSortIcon() {
        mBinding.sortTv.text = if (isReverseOrder) "正序" else "倒序"

        if (ReadBookConfig.themeName == "night") {
            mBinding.sortTv.drawableImg(if (isReverseOrder) R.mipmap.chapter_sort_icon_n_z else R.mipmap.chapter_sort_icon_n, 0)
        } else {
            mBinding.sortTv.drawableImg(if (isReverseOrder) R.mipmap.chapter_sort_icon_z else R.mipmap.chapter_sort_icon, 0)
        }
    }

    /**
     * With no current player, the listen button follows the menu. With a player, opening the menu
     * shows the floating listen window, and the listen button only when the player's book differs
     * from this one; otherwise the button's visibility is left as it was. Closing removes both.
     */
    private fun setMenuView(showMenu: Boolean) {
        mBinding.bottomCl.visibility = if (showMenu) View.VISIBLE else View.GONE
        if (PlayerController.getCurrentPlayer() == null) {
            mBinding.rlListenBook.visibility = if (showMenu) View.VISIBLE else View.GONE
        } else {
            if (showMenu){
                ListenFloatManager.initShow(this@ReadActivity,true)
                val bId = PlayerController.getCurrentBook().id
                if (bId != mBookBean?.id){
                    mBinding.rlListenBook.visibility = View.VISIBLE
                }
            }else{
                ListenFloatManager.remove(this@ReadActivity)
                mBinding.rlListenBook.visibility = View.GONE
            }
        }
    }


    /**
     * Looks the theme up by name and falls back to "yellow", then copies its colours into
     * ReadBookConfig.config. Any background image loads asynchronously and triggers a redraw when
     * it arrives. Every theme except night is saved as the style. The upSkinChange(true) post
     * makes observeLiveBus redraw the pages and save the config.
     */
    private fun setReadBookStyle(name: String){
        var readThemeBeanData = appViewModel.themeBeanList.firstOrNull {
            StringUtils.equals(name, it?.themeName)
        }

        // Fall back to the default yellow theme when the requested one is missing
        if (readThemeBeanData == null){
            readThemeBeanData = appViewModel.themeBeanList.firstOrNull { StringUtils.equals("yellow", it?.themeName) }
        }

        ReadBookConfig.config.apply {
            textColor = readThemeBeanData!!.colors.font
            fontTitle = readThemeBeanData.colors.fontTitle
            lightColor = readThemeBeanData.colors.lightColor
            tipColor = readThemeBeanData.colors.tipColor
            mostLightColor = readThemeBeanData.colors.mostLightColor
            mostTipColor = readThemeBeanData.colors.mostTipColor
            seekCancelColor = readThemeBeanData.colors.seekCancelColor
            seekbarBgColor = readThemeBeanData.colors.seekbarBgColor
            seekbarTextColor = readThemeBeanData.colors.seekbarTextColor
            seekbarLineColor = readThemeBeanData.colors.seekbarLineColor
            tagBgColor = readThemeBeanData.colors.tagBgColor
            tagTextColor = readThemeBeanData.colors.tagTextColor
            backBtnColor = readThemeBeanData.colors.backBtnColor
            startReadStorkColor = readThemeBeanData.colors.startReadStorkColor
            readInsertBg = readThemeBeanData.colors.readInsertBg
            addBookMarkBg = readThemeBeanData.colors.addBookMarkBg
            tint = readThemeBeanData.colors.tint
            highLight = readThemeBeanData.colors.highLight
            fontSelected = readThemeBeanData.colors.fontSelected
            thumbColor = readThemeBeanData.colors.thumbColor
            settingItemBg = readThemeBeanData.colors.settingItemBg
            backgroundLight = readThemeBeanData.colors.backgroundLight
            textLight = readThemeBeanData.colors.textLight
            background = readThemeBeanData.colors.background
            bookmarkBg = readThemeBeanData.colors.bookmarkBg
            bookmarkImageColor = readThemeBeanData.colors.bookmarkImageColor
            // With no footer image the footer uses the theme background colour and type 1; a theme
            // that supplies its own value uses type 2.
            if (readThemeBeanData.readFooterBg.isNullOrEmpty()){
                readFooterBg = readThemeBeanData.colors.background
                readFooterBgType = 1
            }else{
                readFooterBg = readThemeBeanData.readFooterBg!!
                readFooterBgType = 2
            }
            themeName = readThemeBeanData.themeName
        }
        ReadBookConfig.bgMeanColor = ReadBookConfig.background
        if (!StringUtils.isEmpty(readThemeBeanData!!.bg.image)){
            NovelThemeBgUtils.getInstance().loadThemeBgDrawable(readThemeBeanData, {drawable->
                ReadBook.bgDrawable = drawable
                // The drawable callback switches to the UI thread before touching the read view.
                runOnUiThread {
                    mBinding.readView.upBg()
                }
             })
        }
        if (!StringUtils.equals(readThemeBeanData.themeName, "night")){
            ReadBookConfig.saveStyle()
        }
        EventBus.with<Boolean>("upSkinChange").post(true)
    }

    /**
     * Night uses light status bar icons; every other theme uses dark ones.
     */
    private fun setStatusBar() {
        if (ReadBookConfig.themeName == "night") {
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            BarUtils.setStatusBarLightMode(this, true)
        }
    }

    /**
     * The dialog is created once and reused, and each call refreshes it with the detail's brief,
     * sub_theme and tags. Its callbacks open a category page, turn to the next page, or open the
     * report dialog with type 8.
     */
    private fun showBookInfoDialog() {
        if (bookInfoBottomSheetDialog == null) {
            bookInfoBottomSheetDialog = BookInfoBottomSheetDialog(this, R.style.DialogTheme)
        }
        bookInfoBottomSheetDialog?.setData(ReadBook.bookDetailBean?.brief, ReadBook.bookDetailBean?.sub_theme, ReadBook.bookDetailBean?.tags, {
               CategoryTabActivity.start(this@ReadActivity, it.text, it.type, mBookDetailBean?.channel)
        },{
            mBinding.readView.nextPageByAnim()
        },{
           showUserReportDialog(8, ReadBook.book?.bookId.toString())
        })
    }


    /**
     * A new dialog is built each time, but it is filled only when the book detail has a comment
     * list.
     */
    private fun showBottomCommentDialog() {
        bookCommentBottomSheetDialog = BookCommentBottomSheetDialog(this, R.style.DialogTheme)
        ReadBook.bookDetailBean?.let {
            it.comment_list?.let { commentList ->
                bookCommentBottomSheetDialog?.setData(commentList, {
                    mBinding.readView.nextPageByAnim()
                })
            }
        }
    }


    /**
     * The pop-up opens under the comment switch, moved left by half the screen width and 20 down.
     * A change reloads the chapter, so comment layers appear or disappear, and relabels the
     * switch.
     */
    private fun showCommentSwitchPop(context: Context){
        CommentSwitchPop.Builder(context)
            .setXOffset(-ScreenUtils.getScreenWidth()/2)
            .setYOffset(20)
            .setCallBack(object : CommentSwitchPop.CallBack {
                override fun commentSwitchChange() {
                    ReadBook.loadContent(true)
                    updateCommentSwitchUi()
                }
            })
            .showAsDropDown(mBinding.tvCommentSwitch)
    }

    /**
     * The flag is written when the guide is inflated, before the user dismisses it, so the guide
     * appears once even if the reader closes while it is showing.
     */
    private fun showGestureGuide(){
        // The gesture guide is only shown the first time the reader opens
        if (!SpUtils.getBoolean("key_is_show_read_gesture_guide")){
            val guideView = mBinding.vsGestureGuide.inflate()
            SpUtils.putBoolean("key_is_show_read_gesture_guide",true)
            guideView.click {
                guideView.visibility = View.GONE
            }
        }
    }



    /**
     * 显示隐藏UI菜单
     * @param notAnimation true 显示菜单，false 隐藏菜单
     */
    private fun showHideMenu(notAnimation: Boolean) {
        //宫格目录
        if (mBinding.chapterFl.visibility == View.VISIBLE && !notAnimation) {
            // Closing the menu also closes the chapter panel and the extra-themes panel without
            // waiting for their animations. Opening leaves them as they are.
            mBinding.chapterFl.startAnimation(mBottomOutAnim)
            mBinding.chapterFl.visibility = View.GONE
            mBinding.chapterBg.visibility = View.GONE
        }
        // Sent with the requested state here and again at the end from bottomCl's real visibility,
        // so the page view ends up with what is on screen.
        mBinding.readView.setIsShowMenu(notAnimation)

        //显示更多底部主题
        if (mBinding.llMoreThemeBg.visibility == View.VISIBLE && !notAnimation) {
            mBinding.llMoreThemeBg.startAnimation(mBottomOutAnim)
            mBinding.llMoreThemeBg.visibility = View.GONE
        }

        mBinding.bottomCl.startAnimation(if (notAnimation) mBottomInAnim else mBottomOutAnim)

        setMenuView(notAnimation)

        // Teenage mode hides the top bar and the normal bottom rows and shows only its own bottom
        // row while the menu is open.
        if (getAppViewModel().isTeenageMode()) {
            mBinding.barView.visibility = View.GONE
            mBinding.bottomTop.visibility = View.GONE
            mBinding.bottomLl.visibility = View.GONE
            mBinding.readSettingView.visibility = View.GONE
            mBinding.bottomTee.visibility = if (notAnimation) View.VISIBLE  else View.GONE
        } else {
            // 顶部工具栏
            mBinding.barView.startAnimation(if (notAnimation) mTopInAnim else mTopOutAnim)
            mBinding.barView.visibility = if (notAnimation) View.VISIBLE else View.GONE
        }

        // The settings panel closes on every call, whether the menu opens or closes.
        mBinding.readSettingView.visibility = View.GONE

        if (notAnimation) {
            // Opening the menu snapshots the current chapter and position for the cancel button
            // under the chapter tip.
            selectChapterIndex = ReadBook.book?.durChapterIndex ?: 0
            selectChapterOffset = ReadBook.book?.durChapterPos ?: 0
        }
        // 底部章节进度条
        mBinding.seekbar.max = ReadBook.chapterSize - 1
        // The seekbar max set just above is chapterSize - 1, one step per chapter: with 120
        // chapters it runs 0 to 119 and starts at the current chapter index.
        mBinding.seekbar.progress = ReadBook.durChapterIndex
        // 更新Dialog样式
        if (notAnimation) upDialogStyle()
        if (notAnimation) {
            // The system bars are shown while the menu is open and hidden again when it closes.
            ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .init()

            //设置状态栏
            setStatusBar()
        } else {
            ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init()
        }


        //更新传递给翻页视图的参数
        // Re-sent from bottomCl's actual visibility after setMenuView, overriding the value passed
        // above.
        mBinding.readView.setIsShowMenu(mBinding.bottomCl.visibility == View.VISIBLE)

        //更新底部标签栏UI
        updateBottomTabBarUi()
    }

    /**
     * The controller replaces the play/pause button while it is up. Both of its buttons are
     * enabled again and tinted with the theme's seekbar text colour.
     */
    internal fun showListenController(isShow: Boolean) {
        mBinding.rlListenControl.visibility = if (isShow) View.VISIBLE else View.GONE
        if (isShow) {
            mBinding.rlReadListenPlayPause.gone()
            mBinding.tvListenCancel.compoundDrawables[0].mutate().setTint(ReadBookConfig.seekbarTextColor)
            mBinding.tvListenCancel.setTextColor(ReadBookConfig.seekbarTextColor)
            mBinding.tvListenCancel.isEnabled = true
            mBinding.tvListenCurPage.compoundDrawables[0].mutate().setTint(ReadBookConfig.seekbarTextColor)
            mBinding.tvListenCurPage.setTextColor(ReadBookConfig.seekbarTextColor)
            mBinding.tvListenCurPage.isEnabled = true
        }
    }

    //显示人物介绍的dialog
    private fun showPersonIntroDialog(characterId: Int) {
        // A new sheet is built each time. clickMore passes 0 or 1 as the character id; the sheet's
        // callbacks turn to the next page or open the report dialog with type 9.
        mPersonIntroBottomDialog = PersonIntroBottomDialog()
        mPersonIntroBottomDialog?.setData(this, characterId, ReadBook.bookDetailBean, {
            mBinding.readView.nextPageByAnim()
        }) {
            showUserReportDialog(9, ReadBook.book?.bookId.toString())
        }
        mPersonIntroBottomDialog?.show(supportFragmentManager,"PersonIntroBottomDialog")
    }

    /**
     * 显示VIP 免广告Toast
     */
    private fun showVipToastTip() {
        // Shown at most once per calendar day per device, keyed by the stored date string. When
        // both flags are set, the VIP text wins over SVIP. The tip fades in and
        // mHideVipTipRunnable hides it 5 seconds later.
        if (UserManager.isVip || UserManager.isSVip) {
            val key = "key_last_show_vip_tip_day"
            val lastShowTip = SpUtils.getString(key)
            val todayDate = DateUtil.getTodayDateString()
            if (lastShowTip == todayDate) //今天已经显示过了
                return
            if (UserManager.isVip) {
                mBinding.ivVipToastTip.setImageResource(R.mipmap.ic_zuanshi_vip)
                mBinding.tvVipToastTip.text = "VIP尊享无广告畅读"
            } else {
                mBinding.ivVipToastTip.setImageResource(R.mipmap.ic_zuanshi_svip)
                mBinding.tvVipToastTip.text = "SVIP尊享无广告畅读"
            }
            SpUtils.putString(key, todayDate)

            mBinding.llVipToastTip.visible()
            mBinding.llVipToastTip.startAnimation(mAlpha)
            MainHandler.postDelay(5000, mHideVipTipRunnable)
        }
    }


    /**
     * Without a connected service this binds and leaves playback to onServiceConnected, which
     * calls startPlayChapter with its default, so isFloatShow false is not carried over that path.
     * With a service it plays right away.
     */
    private fun startListenBook(isFloatShow: Boolean = true) {
        if (ListenPlayerHelper.service == null) {
            mToken = ListenPlayerHelper.bind(this, this)
            isReConnectionService = true
        } else {
            startPlayChapter(isFloatShow)
        }
    }

    /**
     * 开启倒计时
     */
    private fun startListenSetTimer() {
        // Any earlier countdown is cancelled first, so only one timer updates the tip. It counts
        // 11 seconds in 1-second ticks with integer seconds, so 9,500 ms left shows "9s", and the
        // tip hides when the countdown ends.
        if (mLoadTimer != null) {
            mLoadTimer?.cancel()
            mLoadTimer = null
        }
        mLoadTimer = object: CountDownTimer(11 * 1000, 1000) {
            override fun onFinish() {
                mBinding.tvAudioLoadTip.gone()
            }

            override fun onTick(millisUntilFinished: Long) {
                mBinding.tvAudioLoadTip.text = "努力加载中，请稍等 ${millisUntilFinished / 1000}s"
            }

        }
        mLoadTimer?.start()
    }

    /**
     * One AudioPlayer is kept and reused; its playback listener is replaced on every call.
     * onDestroy releases it.
     */
    private fun startPlayAudio(audioUrlSrc: String) {
        if (mAudioPlayer == null) {
            mAudioPlayer = AudioPlayer()
        }
        mAudioPlayer?.setPlaybackListener(object : AudioPlayer.PlaybackListener {
            override fun onStateChanged(state: AudioPlayer.PlayerState) {
                // Only completion matters. The clip is replayed while its duration in whole
                // seconds is under 8 and the replay count is at most 1: 5,000 ms replays, while
                // 8,000 ms gives 8, which is not under 8, so it does not.
                if (state == AudioPlayer.PlayerState.COMPLETED) {
                    //低于这个时间 就轮训播放
                    if (mAudioPlayer!!.duration / 1000 < 8 && mHighLightLinePlayCount <= 1) {
                        mHighLightLinePlayCount++
                        mAudioPlayer?.startPlay()
                    }
                }
            }

            override fun onProgressUpdate(total: Int, curPosition: Int) {

            }

            override  fun onError(errorMsg: String) {

            }
        })

        val audioUri = Uri.parse(audioUrlSrc)
        mAudioPlayer?.load(audioUri)
        mAudioPlayer?.startPlay()
    }


    /**
     * Needs a loaded chapter list. Playback starts at the current chapter index and position, so
     * listening begins on the page being read.
     */
    private fun startPlayChapter(isFloatShow: Boolean = true) {
        if (mChapterList.isNullOrEmpty()) return
        //去播放当前页
        ListenPlayerHelper.playChapter(ReadBook.durChapterIndex,
                mChapterList, mBookBean, ReadBook.durChapterPos, true)
        if (isFloatShow) ListenFloatManager.initShow(this, true)
        ToastUtil.show("即将在当前页播放","top")
    }

    /**
     * Removes the listen controls and the spoken-text highlight from the current page, then
     * redraws.
     */
    private fun stopListenBook() {
        mBinding.rlReadListenPlayPause.gone()
        mBinding.rlListenControl.gone()
        // 去掉当前页的朗读高亮
        mBinding.readView.pageFactory.curPage.removePageAloudSpan()
        upContent()
    }

    /**
     * Tints the menus, panels and tips from the active theme. mutate() gives each drawable its own
     * state, so tinting one view does not tint other views that share the same resource.
     */
    private fun upDialogStyle() {
        mBinding.barView.setBackgroundColor(ReadBookConfig.backgroundLight)
        mBinding.llMoreThemeBg.background.mutate().setTint(ReadBookConfig.backgroundLight)
        mBinding.tvMoreThemeBgTitle.setTextColor(ReadBookConfig.tipColor)
        mBinding.tvMoreThemeBgSubtitle.setTextColor(ReadBookConfig.tipColor)
        mBinding.tvMoreThemeBgSubtitle.compoundDrawables[2].mutate().setTint(ReadBookConfig.tipColor)

        mBinding.chapterCl.background.mutate().setTint(ReadBookConfig.backgroundLight)
        mBinding.chapterLine.setBackgroundColor(ReadBookConfig.bookmarkBg)
        mBinding.chapterTopLine.setBackgroundColor(ReadBookConfig.bookmarkBg)
        mBinding.tvNovelName.setTextColor(ReadBookConfig.tipColor)
        mBinding.bottomTop.setBackgroundColor(ReadBookConfig.backgroundLight)
        mBinding.bottomLl.setBackgroundColor(ReadBookConfig.backgroundLight)

        // Blends the seekbar background colour over the page background, so a translucent colour
        // becomes a solid one matched to the theme.
        mBinding.llSelectChapterTip.background.mutate().setTint(ColorUtils.compositeColors(ReadBookConfig.seekbarBgColor, ReadBookConfig.background))
        mBinding.llListenControl.background.mutate().setTint(ReadBookConfig.seekbarBgColor)
        mBinding.rlListenControlClose.background.mutate().setTint(ReadBookConfig.seekbarBgColor)

        mBinding.llContinueListen.background.mutate().setTint(ReadBookConfig.seekbarBgColor)
        mBinding.rlContinueListenClose.background.mutate().setTint(ReadBookConfig.seekbarBgColor)
        mBinding.ivContinueListen.drawable.mutate().setTint(ReadBookConfig.seekbarTextColor)

        mBinding.vPlayPauseBg.background.mutate().setTint(ReadBookConfig.seekbarBgColor)

        mBinding.tvSelectChapterName.setTextColor(ReadBookConfig.seekbarTextColor)
        mBinding.tvSelectChapterSchedule.setTextColor(ReadBookConfig.seekbarTextColor)
        mBinding.selectChapterLine.setBackgroundColor(ReadBookConfig.seekbarLineColor)

        mBinding.tvSelectChapterCancel.compoundDrawables[1].mutate().setTint(ReadBookConfig.seekbarTextColor)
        mBinding.tvSelectChapterCancel.setTextColor(ReadBookConfig.seekbarTextColor)

        mBinding.ibtnBack.setColorFilter(ReadBookConfig.tipColor)
        updateCollectUi()
        updateFeedBackUi()
        updateCommentSwitchUi()
        // Tints the layers of the progress drawable at layer indexes 0 and 1, looked up through
        // their ids; a progress drawable that is not a LayerDrawable is replaced with null.
        mBinding.seekbar.progressDrawable = (mBinding.seekbar.progressDrawable as? LayerDrawable)
            ?.apply { findDrawableByLayerId(getId(0)).setTint(ReadBookConfig.tint);findDrawableByLayerId(getId(1)).setTint(ReadBookConfig.highLight) }
        mBinding.seekbar.thumb.setTint(ReadBookConfig.thumbColor)
        mBinding.sortTv.setTextColor(ReadBookConfig.tipColor)
        mBinding.preChapterTv.setTextColor(ReadBookConfig.tipColor)
        mBinding.tvChapterStatus.setTextColor(ReadBookConfig.tipColor)
        mBinding.nextChapterTv.setTextColor(ReadBookConfig.tipColor)
        mBinding.readChapterIbtn.setTextColor(ReadBookConfig.tipColor)
        mBinding.readSunIbtn.setTextColor(ReadBookConfig.tipColor)
        mBinding.readFontIbtn.setTextColor(ReadBookConfig.tipColor)

        mBinding.readSettingView.updateStyle()
    }

    /**
     * Applies the service's current spoken text to the first rendered page, so the highlight shows
     * up without waiting for the next update.
     */
    private fun upFirstListenRead() {
        val content = ListenPlayerHelper.currentListenContent
        if (content.isNullOrEmpty()) {
            return
        }
        upListenRead(content)
    }

    /**
     * Follows the spoken text for the book being listened to. In scroll mode the read view does
     * the work. In paged mode it finds the text in the current chapter, marks it on the visible
     * page, and turns pages or moves to the next chapter until the text is visible. The recursive
     * calls pass false, which lets automatic following go on.
     */
    private fun upListenRead(content: String, immediate: Boolean = false) {
        if (ReadBook.book?.bookId != ListenPlayerHelper.currentListenBook?.id?.toLong()) return
        if (ReadBook.curTextChapter == null) {
            return
        }
        // Any pending continuation for the previous text is cancelled before the new text is
        // placed.
        MainHandler.remove(mNextPageRunnable)

        if (isScroll()) {
            if (isDestroyed || isFinishing) {
                return
            }
            mBinding.readView.upScrollListenPage(content, immediate)
        } else {
            // Paged mode searches from lastListenChapterOffset; the contains check covers the
            // whole chapter text.
            val chapterContent = ReadBook.curTextChapter!!.content
            if (chapterContent.contains(content)) {
                lastListenChapterOffset =
                    chapterContent.indexOf(content, lastListenChapterOffset)

                // Maps the character offset to the page that holds it.
                val currentChapterPageIndex = ReadBook.curTextChapter!!.getPageIndexByCharIndex(
                    lastListenChapterOffset,
                    true
                )

                val currentPage = ReadBook.curTextChapter!!.getPage(currentChapterPageIndex)
                // The page's start is found by searching the chapter for the page text, 0 when the
                // page is null. With the spoken text at 1,250 and the page starting at 1,000, the
                // offset within the page is 250.
                val firstPageOffset =
                    currentPage?.text?.run { chapterContent.indexOf(this) } ?: 0
                val currentPageOffset = lastListenChapterOffset - firstPageOffset
                val pageFactory = mBinding.readView.pageFactory
                // The text is on the page being shown: the bottom control shows play/pause and the
                // text is marked. upPageAloudSpan returns the split point used below.
                if (currentChapterPageIndex == ReadBook.durPageIndex) {
                    handleBottomListenControl()
                    val curPage = pageFactory.curPage
                    if (isDestroyed || isFinishing) {
                        return
                    }
                    val needNextpage =
                        curPage.upPageAloudSpan(currentPageOffset, content)
                    // Characters from the split point onward form the remainder. With a
                    // 50-character sentence and a split at 30, the remaining 20 are scheduled
                    // after 220 × 30 = 6,600 ms.
                    val ttsLength = content.length - needNextpage
                    if (needNextpage > 0 && ttsLength > 0) {
                        // The rest of the text runs onto the next page: continue there after the span on this page is read
                        mNextPageReadAloud = content.substring(needNextpage)
                        MainHandler.remove(mNextPageRunnable)
                        MainHandler.postDelay(220L * needNextpage, mNextPageRunnable)
                    }

                    mBinding.readView.freshReadAloudContent()
                } else {
                    // A page other than the visible one. When immediate, meaning the user moved
                    // the page, the controller is raised and automatic following stops.
                    if (immediate) {
                        mIsShowListenController = true
                        MainHandler.remove(hidePauseBgRunnable)
                        showListenController(true)
                    }
                    // Otherwise the reader turns one page toward the spoken text with an animation
                    // and tries again.
                    if (!mIsShowListenController && currentChapterPageIndex > ReadBook.durPageIndex) {
                        mBinding.readView.nextPageByAnim {
                            upListenRead(
                                content,
                                false
                            )
                        }
                    } else if (!mIsShowListenController && currentChapterPageIndex < ReadBook.durPageIndex) {
                        // A backward turn resets the search offset, so the next search starts at
                        // the chapter's first character.
                        mBinding.readView.prevPageByAnim {
                            lastListenChapterOffset = 0
                            upListenRead(
                                content,
                                false
                            )
                        }
                    }
                }
            } else if (!mIsShowListenController && ReadBook.nextTextChapter != null && ReadBook.nextTextChapter!!.content.contains(
                    content
                )
            ) {
                // The spoken text is in the next loaded chapter, so the reader moves there and
                // searches again from its start.
                ReadBook.moveToNextChapter(true)
                lastListenChapterOffset = 0
                if (isDestroyed || isFinishing) {
                    return
                }
                upListenRead(content, false)
            } else {
                // The text is in neither chapter; the controller is raised only when the user
                // moved the page.
                if (immediate) {
                    mIsShowListenController = true
                    MainHandler.remove(hidePauseBgRunnable)
                    showListenController(true)
                }
            }
        }
    }


    // Refreshes the bottom tab bar icons and the night/day label for the current reading theme.
    private fun updateBottomTabBarUi() {
        // tabType picks the selected icon: 2 uses the highlighted settings icon, 0 the highlighted
        // catalogue icon, and null the plain set. Theme names not listed leave the icons
        // unchanged. Only "night" labels the toggle "日间"; every other listed theme shows "夜间".
        val tabSetting = mBinding.readSettingView.visibility == View.VISIBLE
        val tabBookCatalog = mBinding.chapterFl.visibility == View.VISIBLE
        // 2: settings panel open, 0: chapter list open, null: neither
        var tabType: Int? = null
        // The catalogue check comes second, so when both panels are visible the catalogue icon is
        // the selected one.
        if (tabSetting)
            tabType = 2
        if (tabBookCatalog)
            tabType = 0
        val theme = ReadBookConfig.themeName

        if (tabType == 2) {
            when (theme) {
                "yellow" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "niu" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "pink" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "snow" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_white2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_white, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_white)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_white, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "green" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_green2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_green, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_green)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_green, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "guyan" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "night" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_black2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_black, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_black)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_black, 1)
                    mBinding.readSunIbtn.text = "日间"
                }
                "white" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_white2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_white, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_white)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_white, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                else -> {
                }
            }
        } else if (tabType == null) {
            when (theme) {
                "yellow" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "niu" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "pink" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "snow" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_white, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_white, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_white)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_white, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "green" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_green, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_green, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_green)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_green, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "guyan" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "night" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_black, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_black, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_black)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_black, 1)
                    mBinding.readSunIbtn.text = "日间"
                }
                "white" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_white, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_white, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_white)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_white, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                else -> {
                }
            }
        } else {
            when (theme) {
                "yellow" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "niu" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "pink" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "snow" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_white, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_white2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_white2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_white, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "green" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_green, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_green2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_green2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_green, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "guyan" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "night" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_black, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_black2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_black2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_black, 1)
                    mBinding.readSunIbtn.text = "日间"
                }
                "white" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_white, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_white2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_white2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_white, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                else -> {
                }
            }
        }
    }

    /**
     * 更新选的章节的提示文字
     *
     */
    private fun updateChapterTipUi() {
        // Shows the chapter tip (never in teenage mode), re-enables its cancel button and
        // snapshots the current chapter and position before a move, so cancel returns here.
        mBinding.llSelectChapterTip.visibility = if (appViewModel.isTeenageMode()) View.GONE else View.VISIBLE
        mBinding.tvSelectChapterCancel.compoundDrawables[1]?.mutate()?.setTint(ReadBookConfig.seekbarTextColor)
        mBinding.tvSelectChapterCancel.setTextColor(ReadBookConfig.seekbarTextColor)
        mBinding.tvSelectChapterCancel.isEnabled = true
        selectChapterIndex = ReadBook.book?.durChapterIndex ?: 0
        selectChapterOffset = ReadBook.book?.durChapterPos ?: 0
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateCollectUi() {
        mBinding.addCollection.setTextColor(ReadBookConfig.tipColor)
        mBinding.addCollection.text =
            if (ReadBook.book?.isSelf == false) BaseApplication.context.getString(R.string.add_collect_string) else BaseApplication.context.getString(
                R.string.added_collect_string
            )
        BaseApplication.context.getDrawable(if (ReadBook.book?.isSelf == false) R.mipmap.button_jiashujia_1 else R.mipmap.button_jiashujia)
            ?.apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
                mBinding.addCollection.setCompoundDrawables(null, this, null, null)
            }
        mBinding.addCollection.compoundDrawables[1].mutate().setTint(ReadBookConfig.tipColor)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateCommentSwitchUi() {
        mBinding.tvCommentSwitch.setTextColor(ReadBookConfig.tipColor)
        val commentPop = SpUtils.getBooleanTrue("key_comment_pop_switch_status")
        val godComment = SpUtils.getBooleanTrue("key_god_comment_switch_status")
        val godMoreComment = SpUtils.getBooleanTrue("key_god_comment_more_switch_status")
        val attitude = SpUtils.getBooleanTrue("key_attitude_switch_status")
        val isOn = (commentPop || godComment || godMoreComment || attitude)
        mBinding.tvCommentSwitch.text =
            if (isOn) "评论开关" else "关闭"
        BaseApplication.context.getDrawable(if (isOn) R.mipmap.button_pingl_kai else R.mipmap.button_pingl_guan)?.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
            mBinding.tvCommentSwitch.setCompoundDrawables(null, this, null, null)
        }
        mBinding.tvCommentSwitch.compoundDrawables[1].mutate()
            .setTint(ReadBookConfig.tipColor)
    }

    /**
     * Without a chapter list this only requests one; the chapterBean observer fills the list. With
     * the list tab active it highlights the current chapter, looked up by id so the reversed order
     * works too, and scrolls to it; -1 when the id is not in the list.
     */
    private fun updateDirectoryUI() {
        if (mChapterList == null) {
            mViewModel.getChapterListWithPage(bookId.toString(), mBookBean?.chapter_count)
        } else if (isSelectChapter) {
            mBinding.tvChapterDirectory.setTextColor(ReadBookConfig.mostTipColor)
            mBinding.tvChapterBookmark.setTextColor(ReadBookConfig.tipColor)
            mBinding.rvChapter.visibility = View.VISIBLE
            mBinding.tvChapterStatus.setTextColor(ReadBookConfig.mostLightColor)
            val currentIndex = mChapterAdapter.data.indexOfFirst {
                it.id == ReadBook.curChapterId.toString()
            }
            mChapterAdapter.setCurrentIndex(currentIndex)
            mBinding.rvChapter.scrollToPosition(currentIndex)
            setChapterSortIcon()
        } else {
            mBinding.tvChapterDirectory.setTextColor(ReadBookConfig.tipColor)
            mBinding.tvChapterBookmark.setTextColor(ReadBookConfig.mostTipColor)
            mBinding.rvChapter.visibility = View.GONE
        }
    }

    private fun updateFeedBackUi() {
        mBinding.tvFeedBack.setTextColor(ReadBookConfig.tipColor)
        mBinding.tvFeedBack.compoundDrawables[1].mutate().setTint(ReadBookConfig.tipColor)
    }

    private fun updateTeenageDirectoryUI() {
        // Teenage mode hides the catalogue header, the chapter footer and the divider; otherwise
        // only the divider is made visible again.
        if (appViewModel.isTeenageMode()) {
            mBinding.catalogueTop.visibility = View.GONE
            mBinding.llChapterBottom.visibility = View.GONE
            mBinding.chapterLine.visibility = View.GONE
        } else {
            mBinding.chapterLine.visibility = View.VISIBLE
        }
    }


    /**
     * Marks both beans as shelved before the request returns, so UI that reads in_bookshelf
     * updates right away.
     */
    override fun addBookShelf() {
        mBookBean?.in_bookshelf = 1
        mBookDetailBean?.in_bookshelf = 1
        mViewModel.addBookShelf(
            ReadBook.book?.bookId.toString(),
            mBookBean?.trace_info ?: ""
        )
    }

    /**
     * Reports at most once per activity, and only after mBookBean is set.
     */
    override fun bookDetailExposure() {
        if (reportBookDetailExposure) {
            return
        }
        mBookBean?.let {
            com.zallario.novel.app.report.DataAPI.bookDetailExposure(it)
            reportBookDetailExposure = true
        }
    }


    override fun cancelDissIllustration(position: Int) {
        // Sends state 0 to undo a dislike; dissIllustration sends 1. The value passed as position
        // goes where the view model takes an illustration id.
        mViewModel.dissIllustration(position, 0).observe(this, Observer {
        })
    }

    override fun cancelLikeComment(commentId: String, position: Int, isBack: Boolean) {
        // Calls likeComment, which passes its arguments on to likeCommentAndReport. In the end,
        // position arrives as the comment type, 0 as the like status and isBack as the isGod flag.
        likeComment(commentId, position, 0, isBack)
    }

    override fun cancelLikeIllustration(position: Int) {
        // Sends like state 0 and reports the click with content_type "0", mirroring
        // likeIllustration, which sends 1.
        mViewModel.likeIllustration(position, 0).observe(this, Observer {
        })
        ReaderDataAPI.likeClick(
            type = "illustration",
            content_type = "0",
            book_id = ReadBook.book?.bookId.toString(),
            chapter_index = ReadBook.durChapterIndex,
            chapter_id = ReadBook.curChapterId.toString(),
            position = position.toString()
        )
    }

    override fun changeChapterEndRec(position: Int) {
        // A null answer is ignored. When pageAnim is not 3, the current page's recommendation list
        // is replaced and the page redrawn; otherwise the page updates the entry at position in
        // place.
        mViewModel.changeChapterEndBookList(ReadBook.curChapterId)
            .observe(this, Observer {
                if (it == null) return@Observer
                if (ReadBook.pageAnim() != 3) {
                    mBinding.readView.curPage.textPage?.chapterEndBookListBean = it
                    mBinding.readView.curPage.upContent()
                } else {
                    mBinding.readView.curPage.upChapterEndRec(position, it)
                }
            })
    }

    override fun clickBack() {
        backClick()
    }

    override fun clickMore(clickType: Int) {
        // 1 opens the book info sheet, 2 and 3 open the character sheet with id 0 or 1, and 4
        // opens the book comments; other values do nothing.
        when (clickType) {
            1 -> showBookInfoDialog()
            2 -> showPersonIntroDialog(0)
            3 -> showPersonIntroDialog(1)
            4 -> showBottomCommentDialog()
        }

    }

    override fun contentLoadFinish() {
        // Called when chapter content is ready. A segment id waiting in mSegmentId is turned into
        // a chapter position and skipped to once.
        isLoadFinish = true
        //需要跳转到指定页数
        if (mSegmentId >= 0) {
            ReadBook.curTextChapter?.let {
                ReadBook.skipToPage(it.getDurChapterPosBySegmentId(mSegmentId))
                mSegmentId = -1
            }
        }
    }


    /**
     * Registers the view-model observers and then the EventBus channels. onCreate calls it before
     * initView, so the observers exist when initView starts the first loads.
     */
    @SuppressLint("SetTextI18n")
    fun createObserver() {
        // The pair carries the detail and a flag. Status "1" shows the reader, applies the cover,
        // theme and shelf state, and when the flag is false opens the book and starts timing. Any
        // other status shows the off-shelf screen in theme colours and hides the page view.
        mViewModel.bookDetailBean.observeInActivity(this) {
            val bookDetail = it.first
            lastListenChapterOffset = 0
            if ("1" == bookDetail.status) {
                mBinding.llBookOffShelf.isVisible = false
                mBinding.readView.isVisible = true
                ReadBook.setCover(bookDetail.cover_url)
                mBookDetailBean = bookDetail
                mBookBean?.apply {
                    this.in_bookshelf = mBookDetailBean?.in_bookshelf
                }
                ReadBook.currentHistoryTotalReadTime = bookDetail.total_read_time
                initThemeBg()
                mBinding.readView.upBg()
                updateCollectUi()
                // The newer review style is taken only when the reader was restored after a
                // process kill or was opened for listening.
                if ((mIsLastKillProcess || mIsShowContinueListen)
                    && !bookDetail.prospect_review_1.isNullOrEmpty()
                ) {
                    ReadBook.bookNewStyleReview = bookDetail.prospect_review_1!!
                }
                if (!it.second) {
                    mBookDetailBean?.let { bookDetail ->
                        mViewModel.openRead(
                            bookDetail, bookId, chapterId,
                            bookDetail.last_chapter_id, bookDetail.chapter_count,
                            bookDetail.paragraph_num
                        )
                        TimeMemory.startWatch(bookId.toString())
                        TimeMemory.readProxy = mBinding.readView
                        showVipToastTip()
                    }
                }
            } else {
                mBinding.llBookOffShelf.setBackgroundColor(ReadBookConfig.background)
                mBinding.tvBookOffShelf.setTextColor(ReadBookConfig.fontTitle)
                mBinding.tvBookOffShelfGotoMall.setTextColor(ReadBookConfig.fontTitle)
                mBinding.tvBookOffShelfGotoMall.background.mutate()
                    .setTint(ReadBookConfig.highLight)
                mBinding.tvBookOffShelfGotoMall.compoundDrawables[2].mutate()
                    .setTint(ReadBookConfig.fontTitle)
                mBinding.llBookOffShelf.isVisible = true
                mBinding.readView.isVisible = false
            }

        }

        // A new chapter list refreshes the cache flag and the chapter panel, and is handed to the
        // view model for saving with the current chapter id.
        mViewModel.chapterBean.observeInActivity(this) { chapterList ->
            mChapterList = chapterList
            isCacheBook = BookHelp.hasBookCache(mChapterList)
            initChapterList()
            mViewModel.saveChapterList(chapterList, bookId, chapterId)
        }
        mViewModel.backAddShelf.observeInActivity(this) {
            if (it) {
                finish()
            }
        }
        observeLiveBus()
    }

    //删除book
    fun delBookShelf() {
        // Clears the shelf state on both beans before the delete request, the reverse of
        // addBookShelf.
        mBookBean?.in_bookshelf = 0
        mBookDetailBean?.in_bookshelf = 0
        mViewModel.delBookShelf(ReadBook.book?.bookId.toString())
    }


    override fun dissIllustration(illustrationId: Int) {
        mViewModel.dissIllustration(illustrationId, 1)
            .observe(this) { }
    }


    /**
     * Called when a page becomes current in paged mode. With showAd and pageStyle 22, the page
     * runs its ad countdown. Every call restarts illustration tracking, reports the page, starts
     * or ends illustration timing, shows the highlight tip the first time a highlighted page
     * appears, and hides the continue-listen bar.
     */
    override fun fillPage(textPage: TextPage, showAd: Boolean) {
        if (showAd) {
            if (textPage.pageStyle == 22) {
                mBinding.readView.curPage.checkChapterEndAdCountDown()
            }
        }
        IllustrationPageManager.startReadTextPage(textPage, chapterId.toString())
        ReaderDataAPI.reportCurrentTextPage(
            ReadBook.book?.bookId.toString(),
            ReadBook.curChapterId.toString(), textPage
        )
        if (textPage.hasIllustration) {
            illustrationPageShow(textPage.chapterIllustrationBean?.id)
        } else {
            illustrationPageHide()
        }
        //首次显示高亮划线提示
        val isFirstShow = SpUtils.getBoolean("key_first_show_high_light_tip", true)
        if (textPage.hasHighLightLine && isFirstShow) {
            BottomHighLightLineTipDialog(this, R.style.DialogTheme).init()
            SpUtils.putBoolean("key_first_show_high_light_tip", false)
        }
        mBinding.rlContinueListen.gone()

    }

    /**
     * Scroll mode does only the illustration tracking and hides the continue-listen bar; the page
     * report and the timing happen elsewhere.
     */
    override fun fillScrollPage(textPage: TextPage, showAd: Boolean) {
        IllustrationPageManager.startReadTextPage(textPage, chapterId.toString())
        mBinding.rlContinueListen.gone()
    }

    override fun getHeaderHeight(): Int {
        return mBinding.readView.curPage.headerHeight
    }

    override fun goBookStore() {
        MainActivity.start(this)
    }

    override fun hideSelectChapterTip() {
        // Hides the chapter tip and restores its cancel button tint, while the enabled state stays
        // as it was.
        mBinding.llSelectChapterTip.isVisible = false
        mBinding.tvSelectChapterCancel.compoundDrawables[1].mutate()
            .setTint(ReadBookConfig.seekbarTextColor)
        mBinding.tvSelectChapterCancel.setTextColor(
            ReadBookConfig.seekbarTextColor
        )
    }

    /**
     * Marks the tapped highlight's characters and redraws. A playing clip is paused. Otherwise the
     * line's audio starts from the beginning with the replay count reset, and volume-key page
     * turns are blocked for 60 seconds.
     */
    override fun highLightLineClick(index: Int, highLightLineBean: HighLightLineBean) {
        ReadBook.curTextChapter?.pages?.run {
            addHighLightLineBottomLine(index, this, highLightLineBean)
        }
        upContent()
        if (mAudioPlayer?.isPlaying() == true) {
            mAudioPlayer?.pause()
        } else {
            mCurrentPlayHighLightLineBean = highLightLineBean
            mHighLightLinePlayCount = 0
            startPlayAudio(highLightLineBean.audio_url)
            mIsVolumeKeyValid = true
            MainHandler.remove(mVolumeKeyRunnable)
            MainHandler.postDelay(60 * 1000L, mVolumeKeyRunnable)
        }

    }

    // 插图首次滑动到可视区域
    override fun illustrationFirstPlay(illustrationId: Int) {
        // Starts timing only for the illustration already recorded by illustrationPageShow.
        if (mCurrentIllustrationId != null && illustrationId == mCurrentIllustrationId) {
            mIllustrationStartShowTime = System.currentTimeMillis()
        }
    }

    // 插图页正文不可见
    override fun illustrationPageHide() {
        // Reports how long the illustration was watched, "#.#" seconds or "0" when timing never
        // started, then clears both the time and the id, so a second hide reports nothing.
        if (mCurrentIllustrationId != null) {
            val sec = if (mIllustrationStartShowTime > 0) {
                DecimalFormat("#.#").format((System.currentTimeMillis() - mIllustrationStartShowTime) / 1000.0)
            } else "0"
            ReaderDataAPI.leaveIllustration(
                mCurrentIllustrationId.toString(), sec,
                ReadBook.book?.bookId.toString(), ReadBook.durChapterIndex
            )
            mIllustrationStartShowTime = 0
            mCurrentIllustrationId = null
        }
    }

    // 插图页正文可见
    override fun illustrationPageShow(illustrationId: Int?) {
        // Records the id; timing starts later in illustrationFirstPlay, when the illustration
        // first scrolls into view.
        mCurrentIllustrationId = illustrationId
        mBinding.readView.curPage.illustrationPageShow()
    }

    /**
     * Registers this activity with ReadBook and the page view before anything starts loading, so
     * their callbacks have a target, then wires every button, panel and listener.
     */
    @SuppressLint("SetTextI18n")
    fun initView() {
        ReadBook.callBack = this
        mBinding.readView.setCallBack(this, this)
        mBinding.readView.setPageCallBack(this)

        // Hides the navigation bar while reading.
        BarUtils.setNavBarVisibility(this, false)
        updateBottomTabBarUi()
        // 返回按钮
        onBackPressedDispatcher.addCallback(this, backPressed)
        // 初始化目录UI
        mBinding.chapterCl.setOnClickListener {
            onBottomTabClick(it)
        }
        mBinding.chapterBg.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(view: View?) {
                mBinding.chapterFl.startAnimation(mBottomOutAnim)
                mBinding.chapterFl.visibility = View.GONE
                mBinding.chapterBg.visibility = View.GONE
                if (!mBinding.barView.isVisible) {
                    mBinding.barView.startAnimation(mTopInAnim)
                    mBinding.barView.visibility = View.VISIBLE
                }
                updateBottomTabBarUi()
            }
        })

        mBinding.tvListenCurPage.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(view: View?) {
                // 听书中或暂停中时，从当前页重新开始朗读
                if (ChapterPlayerService.inListenReadOrPause()) {
                    // Restarts listening from the current page: the controller is taken down, the
                    // player pauses and then plays from the current chapter and position. With
                    // pageAnim 3, the content is reloaded before leaving user-action mode.
                    lastListenChapterOffset = 0
                    mIsShowListenController = false
                    ListenPlayerHelper.pause()
                    lastListenChapterOffset = 0
                    isFirstShowBottomPauseBtn = true
                    ReadBook.apply {
                        ListenPlayerHelper.play(durChapterIndex, durChapterPos)
                        if (ReadBookConfig.pageAnim == 3) {
                            loadContent(true, {
                                mBinding.readView.setListenBookUserActionMode(false)
                            })
                        } else {
                            mBinding.readView.setListenBookUserActionMode(false)
                        }
                        DebugLog.log(
                            "ListenRead",
                            "play $durChapterIndex pos $durChapterPos ${this.book?.durChapterPos}"
                        )
                    }
                    // The next render goes through the first-render path again and re-syncs the
                    // highlight.
                    isFirstRender = true

                    showListenController(false)
                }
            }
        })
        mBinding.tvListenCancel.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(view: View?) {
                mIsShowListenController = false
                // Takes the controller down once the player has handled the cancel.
                ListenPlayerHelper.cancelListen {
                    showListenController(false)
                }
            }
        })

        mBinding.rlListenControlClose.click {
            // Stops the player, posts stop_listen, which this reader handles through
            // stopListenBook, and dismisses the floating window.
            ListenPlayerHelper.stopListen()
            EventBus.get("stop_listen").post(true)
            ListenFloatManager.dismiss(this) //退出book听书后去掉悬浮窗
        }
        // Keeps the screen on while this window is showing.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        ReadBook.upMsg("正在拼命加载中...")
        // Without this book in the cache, the details are fetched and createObserver opens the
        // book when they arrive. With the cache, data is initialised from it directly and the
        // theme applied.
        if (!ReadBook.isUseCache(bookId)) {
            mViewModel.getBookDetails(bookId.toString())
        } else {
            mViewModel.initData(
                bookId, chapterId, mBookBean?.chapter_count
            )
            initThemeBg()
            mBookDetailBean = ReadBook.bookDetailBean
        }
        mBinding.ibtnBack.setOnClickListener {
            onBackButtonClick(this, it)
        }
        mBinding.barView.let {
            // The top bar's height is set so that its content sits below the status bar.
            val lp = it.layoutParams
            // The bar height is the status bar height plus 54dp.
            lp.height = BarUtils.getStatusBarHeight() + getDp(54)
            it.layoutParams = lp
        }

        // The extra themes are shown in two columns; with no item animator, rebinds happen without
        // change animations.
        mBinding.rlvMoreThemeBgList.layoutManager =
            GridLayoutManager(this, 2)
        mBinding.rlvMoreThemeBgList.itemAnimator = null
        themeListAdapter = NovelThemeBgListAdapter(getAppViewModel().themeBeanList)
        mBinding.rlvMoreThemeBgList.adapter = themeListAdapter
        // 上一章按钮
        mBinding.preChapterTv.setOnClickListener {
            onChapterPrevClick(it)
        }

        mBinding.preChapterRal.setOnClickListener {
            onBottomChapterPrevClick(it)
        }
        // 下一章按钮点击
        mBinding.nextChapterTv.setOnClickListener {
            onChapterNextClick(it)
        }

        mBinding.nextChapterRal.setOnClickListener {
            onBottomChapterNextClick(it)
        }
        // 初始化Seekber
        mBinding.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only progress values inside the chapter list update the tip.
                if (progress in 0 until ReadBook.bookChapterList.size) {
                    mBinding.tvSelectChapterName.text =
                        ReadBook.bookChapterList[if (progress == 0) 0 else progress].title
                    try {
                        // Chapter 0 shows 0%, and any other index counts as progress + 1 chapters read.
                        // For example, progress 4 with chapterSize 10 gives 5 / 10 * 100 = 50%. If
                        // formatting throws, the text is cleared.
                        mBinding.tvSelectChapterSchedule.text =
                            "${
                                NumberUtils.format(
                                    (if (progress == 0) progress.toFloat() else progress + 1.0f) /
                                            ReadBook.chapterSize * 100,
                                    2
                                )
                            }%"
                    } catch (e: Exception) {
                        mBinding.tvSelectChapterSchedule.text = ""
                        e.printStackTrace()
                    }
                }
            }

            // Dragging shows the chapter tip (never in teenage mode) and re-enables its cancel
            // button.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mBinding.llSelectChapterTip.visibility =
                    if (getAppViewModel().isTeenageMode()) View.GONE else View.VISIBLE
                mBinding.tvSelectChapterCancel
                    .compoundDrawables[1].mutate().setTint(ReadBookConfig.seekbarTextColor)
                mBinding.tvSelectChapterCancel.setTextColor(ReadBookConfig.seekbarTextColor)
                mBinding.tvSelectChapterCancel.isEnabled = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Jumps to the start of the chosen chapter, and user-action mode ends once the
                // jump succeeds.
                mBinding.readView.setListenBookUserActionMode(true)
                ReadBook.skipToChapter(seekBar.progress, success = {
                    mBinding.readView.setListenBookUserActionMode(false)
                })
            }
        })

        mBinding.tvSelectChapterCancel.setOnClickListener {
            confirmChapterSelect(it)
        }

        mBinding.readChapterIbtn.setOnClickListener {
            toggleChapterPanel(it)
        }

        mBinding.readChapterRal.setOnClickListener {
            toggleChapterPanel(it)
        }
        // 目录
        mBinding.tvChapterDirectory.setOnClickListener {
            selectChapterTab(this, it)
        }

        mBinding.tvChapterBookmark.setOnClickListener {
            deselectChapterTab(this, it)
        }

        mBinding.readSunIbtn.setOnClickListener {
            toggleNightMode(this, it)
        }
        // 阅读字体设置
        mBinding.readFontIbtn.setOnClickListener {
            onReadSettingClick(it)
        }
        // 阅读收藏点击
        mBinding.addCollection.setOnClickListener {
            onBookShelfClick(it)
        }
        //评论开关
        mBinding.tvCommentSwitch.click {
            showCommentSwitchPop(this@ReadActivity)
        }
        mBinding.tvFeedBack.click {
            // 举报
            showUserReportDialog(
                5,
                ""
            )
        }
        // 下架去商城
        mBinding.tvBookOffShelfGotoMall.setOnClickListener {
            goBookStore()
        }
        //排序
        mBinding.sortTv.setOnClickListener {
            onDirectoryChapterSortClick(it)
        }
        mBinding.tvListenBook.click {
            // The first listen opens the listen page and closes the menu. Later taps start
            // listening in place and hide both listen entry points.
            if (SpUtils.getBoolean("key_is_first_listen_book", true)) {
                ListenBookActivity.start(this, mBookBean, true)
                SpUtils.putBoolean("key_is_first_listen_book", false)
                showHideMenu(false)
            } else {
                startListenBook()
                mBinding.rlListenBook.gone() //朗读点击之后去掉听书按钮
                mBinding.rlContinueListen.gone()
            }
        }
        //暂停朗读
        mBinding.rlReadListenPlayPause.click {
            ListenPlayerHelper.pause()
        }
        // Continues listening from the current page with no floating window and hides both listen
        // entry points.
        mBinding.rlContinueListen.click {
            startListenBook(false)
            mBinding.rlListenBook.gone() //朗读点击之后去掉听书按钮
            mBinding.rlContinueListen.gone()
        }
        mBinding.rlContinueListenClose.click {
            mBinding.rlContinueListen.gone()
        }
        mBinding.rvChapter.layoutManager = LinearLayoutManager(this)
        mBinding.rvChapter.adapter = mChapterAdapter
        mBinding.readSettingView.setSettingCallback(this)
        updateTeenageDirectoryUI()
        updateCommentSwitchUi()
        // Shelf changes elsewhere refresh the page's shelf button and the menu's collect button.
        getAppViewModel().updateBookShelf.observeInActivity(this, androidx.lifecycle.Observer {
            mBinding.readView.curPage.upAddShelfStyle()
            updateCollectUi()
        })
        // 阅读上报计时器
        var isFirstReport = true
        // The timer counts seconds and resets the count at the threshold: first 60, then every
        // 120, or 30 and 30 while the launch count is at most 3. The cap of 240 is larger than
        // every threshold here. The ticks stop after 180 seconds, and onDestroy cancels the timer.
        var firstReportSeconds = 60
        var reportIntervalSeconds = 120
        var readSeconds = 0L
        // 启动次数不超过3次时缩短上报间隔
        if (SpUtils.getLong("app_launch_cnt", 0L) <= 3L) {
            firstReportSeconds = 30
            reportIntervalSeconds = 30
        }
        val maxReportSeconds = 240
        reportTimer = object : CountDownTimer(180 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (isFinishing) {
                    return
                }
                readSeconds++
                val threshold = if (isFirstReport) firstReportSeconds else reportIntervalSeconds
                if (readSeconds >= minOf(threshold, maxReportSeconds)) {
                    isFirstReport = false
                    readSeconds = 0L
                }
            }

            override fun onFinish() {
            }
        }
        reportTimer?.start()

    }

    /**
     * Binds the listen service before anything else, then reads the extras. It posts open_new_book
     * so an older reader of the same book finishes, creates the observers before the views, adds
     * the read view to the lifecycle, saves the last-read book and registers for audio-load
     * callbacks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersionBar {
            hideBar(BarHide.FLAG_HIDE_BAR)
        }
        mToken = ListenPlayerHelper.bind(this, this)
        mBookBean = intent.getParcelableExtra("key_book_bean")
        bookId = mBookBean?.id?.toLong() ?: 0

        mIsLastKillProcess = intent.getBooleanExtra("key_last_kill_process", false)
        mIsShowContinueListen = intent.getBooleanExtra("key_is_open_listen_page", false)

        // The chapter id arrives as a string and is parsed to a Long when not empty; otherwise
        // chapterId stays 0.
        if (intent.getStringExtra("key_chapter_id").isNullOrEmpty().not()) {
            chapterId = intent.getStringExtra("key_chapter_id")!!.toLong()
        }

        EventBus.get("open_new_book").post(bookId)
        createObserver()
        initView()
        lifecycle.addObserver(mBinding.readView)
        mBookBean?.apply {
            SpUtils.putString("key_last_read_page_book", GsonUtils.toJson(this))
            saveLastReadBook(this)
        }
        showGestureGuide()
        ChapterPlayerService.setAudioLoadListener(this)
    }

    /**
     * Clears ReadBook's callback, message and read proxy only when no ReadActivity remains in the
     * stack, so another reader keeps its link to ReadBook. Then it stops the timers, releases
     * audio and unbinds the service.
     */
    override fun onDestroy() {
        super.onDestroy()
        DebugLog.log("readActivity", "onDestroy")
        mBinding.readView.onDestroy()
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

    /**
     * Returning true consumes the key, so the volume does not change when the key turns a page.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> if (canVolumeUpFlipPage()) {
                mBinding.readView.prevPageByAnim()
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> if (canVolumeUpFlipPage()) {
                mBinding.readView.nextPageByAnim()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Marks the reader paused and notes whether listening was active for the next resume. It
     * unregisters the time and battery receiver, reports continued reading when more than 5 was
     * counted, and saves history.
     */
    override fun onPause() {
        super.onPause()
        mIsPause = true
        if (ListenPlayerHelper.isListening()) {
            read_is_skip = true
        }
        unregisterReceiver(timeBatteryReceiver)

        val time = TimeMemory.reportCurrentBook()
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

    /**
     * If the cache no longer holds this book after a pause, everything is reloaded from the book
     * details and the method returns early, after registering the receiver. Otherwise the listen
     * offset and the first-render flag are reset, a pending read_is_skip is handled, the receiver
     * is registered, and a dialog opened for the notification settings is closed if notifications
     * are now on.
     */
    override fun onResume() {
        super.onResume()
        reportReadStart = false
        mBinding.readView.checkEventReport()
        if (mIsPause
            && !ReadBook.isUseCache(bookId)
        ) {
            //防止阅读中 退出程序 回到 readActivity 但cache 已被清除
            isFirstRender = true
            ReadBook.callBack = this
            ReadBook.upMsg("正在拼命加载中...")
            ReadBook.clearTextChapter()
            TimeMemory.readProxy = mBinding.readView
            mBinding.readView.upContent()
            //再次拉取能关键信息
            mViewModel.getBookDetails(bookId.toString())

            registerReceiver(timeBatteryReceiver, timeBatteryReceiver.filter)
            mIsPause = false
            return
        }

        lastListenChapterOffset = 0
        mIsPause = false
        isFirstRender = true
        if (read_is_skip) {
            mBinding.chapterFl.isGone = true
            mBinding.chapterBg.isGone = true
            // A read_is_skip resume reloads the details when the cache lost this book, and
            // otherwise reopens at ReadBook's current chapter and clears the flag.
            if (!ReadBook.isUseCache(bookId)) {
                mViewModel.getBookDetails(bookId.toString())
            } else {
                read_is_skip = false
                chapterId = ReadBook.curChapterId
                mViewModel.initData(bookId, chapterId, isOpenRead = true,serialCount = mBookBean?.chapter_count)
            }
        }
        saveStartTime = TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd hh:mm:ss")
        registerReceiver(timeBatteryReceiver, timeBatteryReceiver.filter)
        mBinding.readView.upTime()
        setStatusBar()
        TimerLoop.startTimer()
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
        return mBinding.readView.isScroll
    }

    /**
     * Fetches the chapter at position through the view model, using its chapterId; resetPageOffset
     * is passed on.
     */
    override fun loadContent(position: Int, resetPageOffset: Boolean, isRetry: Boolean) {
        val chapter = ReadBook.bookChapterList[position]
        mViewModel.getNovelContent(chapter.chapterId.toString(), position, resetPageOffset)
    }

    /**
     * Stores the AIDL interface for ListenPlayerHelper. Playback starts only when startListenBook
     * asked for this connection.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        ListenPlayerHelper.service = IListenService.Stub.asInterface(service)
        if (isReConnectionService) {
            isReConnectionService = false
            startPlayChapter()
        }
    }

    /**
     * Losing the service clears it and removes the listen controls and highlight from the page.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        ListenPlayerHelper.service = null
        stopListenBook()
    }

    /**
     * Flushes both analytics event caches whenever the reader stops being visible.
     */
    override fun onStop() {
        super.onStop()
        DataAPI.sendCacheEvent()
        ReaderDataAPI.sendCacheEvent()
    }

    @SuppressLint("SetTextI18n")
    override fun onAudioLoadStart() {
        mBinding.tvAudioLoadTip.visible()
        mBinding.tvAudioLoadTip.text = "努力加载中，请稍等 11s"
        startListenSetTimer()
    }

    override fun retryLoadContent() {
        ReadBook.loadContent(true)
    }

    /**
     * true means the spoken text is in view again, so the play/pause button returns; false raises
     * the listen controller and cancels the background shrink.
     */
    override fun scrollListenCurrentTextPage(isScrolling: Boolean) {
        DebugLog.log("scrollListenCurrentTextPage $isScrolling")
        if (isScrolling) {
            handleBottomListenControl()
        } else {
            mIsShowListenController = true
            MainHandler.remove(hidePauseBgRunnable)
            showListenController(true)
        }
    }

    /**
     * Simulates a tap at (x, y) by sending a down event and then a copy of it changed to up, both
     * with the same timestamps, through dispatchTouchEvent.
     */
    override fun mockClickScreen(x: Float, y: Float) {
        val down = SystemClock.uptimeMillis()
        val eventDown = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0)
        dispatchTouchEvent(eventDown)
        val mockEventUp = MotionEvent.obtain(eventDown)
        mockEventUp.action = MotionEvent.ACTION_UP
        dispatchTouchEvent(mockEventUp)
    }

    /**
     * When not listening, a reset request only leaves user-action mode. When listening or paused,
     * the service's current text is applied again, immediate only if a reset was asked for.
     */
    override fun resetReadAloud(resetPageOffset: Boolean) {
        DebugLog.log("resetReadAloud $resetPageOffset")
        var resetOffset = resetPageOffset
        if (resetPageOffset && ChapterPlayerService.inListenReadOrPause().not()) {
            mBinding.readView.setListenBookUserActionMode(false)
            resetOffset = false
        }
        if (ChapterPlayerService.inListenReadOrPause()) {
            val content = ListenPlayerHelper.currentListenContent
            if (content.isNullOrEmpty().not()) {
                upListenRead(content!!, resetOffset)
            }
        }
    }

    /**
     * Updates chapterId only when reading moved into the next chapter and the new id is positive.
     */
    override fun pageChanged(isJumpNextChapter: Boolean) {
        if (isJumpNextChapter && ReadBook.curChapterId > 0L) {
            chapterId = ReadBook.curChapterId
        }
    }

    /**
     * Removes ad pages from the next chapter, then redraws at relative position 1.
     */
    override fun removeNextPageAd() {
        DebugLog.log("chapterEndAd", "removeNextPageAd start ${ReadBook.nextTextChapter?.pages?.size}")
        if (ReadBook.nextTextChapter != null) {
            ReadBook.nextTextChapter?.pages?.removeAll { it.isAdPage }
        }
        DebugLog.log("chapterEndAd", "removeNextPageAd end ${ReadBook.nextTextChapter?.pages?.size}")
        mBinding.readView.upContent(1)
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


    override fun clickTab() {

    }

    /**显示隐藏菜单栏*/
    override fun showActionMenu() {
        // Toggles the menu from bottomCl's current visibility.
        showHideMenu(mBinding.bottomCl.visibility != View.VISIBLE)
    }

    /**
     * 评论弹窗，commentType 为 4 时是插画评论*/
    override fun showCommentDialog(
        commentType: Int,
        content: String?,
        title: String?,
        count: Int?,
        illustrationId: Int?,
        bean: AttitudeBean?
    ) {
        //弹出评论view
        if (mChapterCommentBottomDialog == null) {
            mChapterCommentBottomDialog =
                ChapterCommentBottomDialog(this, R.style.DialogTheme)
        }
        mChapterCommentBottomDialog?.setData(
            this, mViewModel, commentType,
            content, title, count, illustrationId, bean,
            { commentId, likeStatus, isLike ->
                likeCommentAndReport(
                    commentType,
                    commentId,
                    likeStatus,
                    isLike
                )
            },
            { curAttitudeType, attitudeType, id ->
                mBinding.readView.curPage.upAttitude(id)
                mViewModel.submitUserAttitude(curAttitudeType, attitudeType, id).observe(this) {}
                ReaderDataAPI.attitudeClick(
                    curAttitudeType,
                    attitudeType,
                    id,
                    ReadBook.book?.bookId.toString(),
                    ReadBook.durChapterIndex
                )
            },
            {
                ReadBook.loadContent(true)
                updateCommentSwitchUi()
            }, { commentId ->
                showUserReportDialog(10, commentId)
            }
        )
    }

    /**封面大图*/
    override fun showFullScreenCoverDialog() {
        // The cover dialog's report action opens the report dialog with type 7.
        val fullDialog = CoverFullScreenDialog(this)
        fullDialog.setReportCallBack {
            showUserReportDialog(7, ReadBook.book?.bookId.toString())
        }
        fullDialog.show()
    }

    /** 底边栏菜单 */
    override fun showMenu() {
        showHideMenu(true)
    }

    /**快速阅读*/
    override fun showQuickReadDialog() {
        // The quick-read dialog's callback goes to the next chapter with the same bounds check and
        // tip snapshot as the next-chapter buttons.
        mChapterQuickReadDialog = ChapterQuickReadDialog(this)
        mChapterQuickReadDialog?.show(
            this, mViewModel,
            ReadBook.curChapterId, ReadBook.curChapterName
        ) {
            if (ReadBook.durChapterIndex >= ReadBook.chapterSize - 1) {
                ToastUtils.showShort("已是最后一章")
            } else {
                updateChapterTipUi()
                ReadBook.moveToNextChapter(true)
                mBinding.seekbar.setProgress(ReadBook.durChapterIndex)
            }
        }
    }

    /**
     * Types 5 and 11 use the error dialog, and every other type uses the feedback dialog; both are
     * created once and reused. A submission sends the type and text chosen in the dialog with
     * busId and shows a toast on reply. Closing after type 5 also closes the menu.
     */
    override fun showUserReportDialog(type: Int, busId: String, content: String?) {
        //报错的弹窗
        if (type == 5 || type == 11) {
            if (mReadReportBottomDialog == null) {
                mReadReportBottomDialog = ReadReportBottomDialog(this, R.style.DialogTheme)
            }
            mReadReportBottomDialog?.setData(type, content, { type, text ->
                mViewModel.userReport(type, text, busId).observe(this) {
                    showToast("反馈成功")
                }
            }, {
                if (type == 5) showHideMenu(false)
            })
            return
        }
        //反馈弹窗
        if (mUserReportBottomDialog == null) {
            mUserReportBottomDialog = UserReportBottomDialog(this, R.style.DialogTheme)
        }
        mUserReportBottomDialog?.setData(type, content, { type, text ->
            mViewModel.userReport(type, text, busId).observe(this) {
                showToast("反馈成功")
            }
        }, {
            if (type == 5) showHideMenu(false)
        })
    }

    /**
     * 全屏插画
     * */
    override fun startIllustrationFullPlay(chapterIllustrationBean: ChapterIllustrationBean, position: Int) {
        // Comments from the full-screen view open the comment dialog with type 4 for this
        // illustration; likes go straight to the view model. The illustration exposure counter is
        // reset each time it opens.
        val illustrationFullScreenDialog = IllustrationFullScreenDialog()
        // 加载插画全屏的数据
        illustrationFullScreenDialog.setData(
            this, position, chapterIllustrationBean, {
                showCommentDialog(4, illustrationId = it)
            }, { illustrationId, likeStatus ->
                mViewModel.likeIllustration(illustrationId, likeStatus).observe(this) {}
            })
        illustrationFullScreenDialog.show(
            supportFragmentManager, "IllustrationFullScreenDialog"
        )
        //重置插画曝光次数
        SpUtils.putInt("key_illustration_exp_count", 0)
    }

    /**
     * 开始阅读
     * */
    override fun startRead() {
        // Reports the start of reading once until the next onResume; nothing is reported while
        // mBookBean is null.
        if (reportReadStart) {
            return
        }
        mBookBean?.let {
            DataAPI.startRead(it, mBookDetailBean)
            reportReadStart = true
        }
    }

    override fun startReadNewBook(bookBean: BookBean) {
        // Tags the recommendation source before starting. start reports the click, and the new
        // reader's open_new_book post finishes this one only when it is the same book.
        bookBean.r_postion = "read"
        bookBean.r_module = "chapter_end_rec"
        bookBean.r_open_type = "recommend"
        start(this, bookBean)
    }

    override fun submitUserAttitude(
        curAttitudeType: Int,
        attitudeType: Int,
        busId: Int,
    ) {
        mViewModel.submitUserAttitude(curAttitudeType, attitudeType, busId).observe(this) {}

    }

    /**
     * Clears ReadBook's theme override so later theme setup follows the config, and clears the old
     * background image so it is not drawn until the new one loads. The chapter panel and tab icons
     * are restyled afterwards.
     */
    override fun switchBg(theme: String) {
        ReadBook.themeName = null
        ReadBook.bgDrawable = null
        setReadBookStyle(theme)
        if (mBinding.chapterFl.visibility == View.VISIBLE) {
            updateDirectoryUI()
        }
        updateBottomTabBarUi()
    }

    /**
     * ===========================Callback===========================
     * */
    override fun toast(msg: String) {
        showToast(msg)
    }

    override fun upMenuView() {

    }

    /**
     * Launched on this activity's main-thread scope, so ReadBook may call it from any thread;
     * success runs after the redraw.
     */
    override fun upContent(
        relativePosition: Int,
        resetPageOffset: Boolean,
        success: (() -> Unit)?,
    ) {
        launch {
            mBinding.readView.upContent(relativePosition, resetPageOffset)
            success?.invoke()
        }
    }

    override fun upPageAnim() {
        mBinding.readView.upPageAnim()
    }

    /**
     * Blocks volume-key page turns for 60 seconds; a repeated call restarts the 60 seconds.
     */
    override fun validKeyVolume() {
        mIsVolumeKeyValid = true
        MainHandler.remove(mVolumeKeyRunnable)
        MainHandler.postDelay(60_000, mVolumeKeyRunnable)
    }

    /**
     * Unlike the no-argument addBookShelf, this sends the request only and leaves both beans'
     * shelf state unchanged.
     */
    override fun addBookShelf(bookId: String, traceInfo: String) {
        mViewModel.addBookShelf(bookId, traceInfo)
    }
}
