package com.zallario.novel.ui.activity

import android.content.ServiceConnection
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.utils.ActivityStackManager
import com.zallario.base.utils.MainHandler
import com.zallario.novel.R
import com.zallario.novel.app.listener.player.ChapterPlayerService
import com.zallario.novel.app.listener.player.ListenPlayerHelper
import com.zallario.novel.databinding.ActivityReadBinding
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zalroro.ad.yzz.config.AdBidCallback
import com.zalroro.ad.yzz.config.AdInitialize
import com.zalroro.ad.yzz.config.PageOptions
import com.zalroro.common.bean.BookBean
import com.zalroro.common.http.UserManager
import com.zalroro.common.util.DebugLog
import com.zalroro.peanut.videoAd.http.DataAPI
import com.zalroro.peanut.videoAd.manager.AdManager
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.ext.visible
import com.cydetra.novel.reader.manager.IllustrationPageManager
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.PageView
import com.cydetra.novel.reader.page.ReadView
import com.cydetra.novel.reader.utils.ReaderDataAPI
import com.cydetra.novel.reader.widget.ReadSettingView
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import u3.AudioLoadCallback

class ReadActivity :
    BaseVmActivity<ActivityReadBinding, ReadViewModel>(),
    ServiceConnection,
    ContentRecyclerView.CallBack,
    ReadView.CallBack,
    ReadBook.CallBack,
    PageView.PageViewCallBack,
    ReadSettingView.CallBack, CoroutineScope by MainScope(), AudioLoadCallback {

    private var bookId: Long = 0
    private var chapterId: Long = 0
    private var mIllustrationStartShowTime = 0L

    private var mBookBean: BookBean? = null

    private var mCurrentIllustrationId: Int? = null

    private var mIsPause = false

    private var mIsShowContinueListen = false

    private lateinit var mBidCallback: AdBidCallback

    private lateinit var hidePauseBgRunnable: Runnable

    private var isFirstRender = false

    private fun observeLiveBus() {
        observeEvent<String>("timeChanged") {
            mBinding.readView.upTime()
        }
        observeEvent<Int>("batteryChanged") {
            mBinding.readView.upBattery(it)
        }
        observeEvent<Boolean>("upConfig") {
            // The events below act only while ReadBook holds this activity's book. Otherwise they
            // are ignored.
            if (ReadBook.isUseCache(bookId)) {
                mBinding.readView.upBg()
                mBinding.readView.upStyle()
                upDialogStyle()
                ReadBookConfig.save()
                if (it) {
                    // This throws if no chapter is loaded, and durPageIndex must be a valid index
                    // into its pages. If the flag is true and the page style is anything but 4,
                    // the chapter is reloaded and the upContent redraw below is skipped.
                    val textChapter = ReadBook.curTextChapter!!
                    if (textChapter.pages[ReadBook.durPageIndex].pageStyle != 4) {
                        ReadBook.loadContent(true)
                        return@observeEvent
                    }
                }
                mBinding.readView.upContent(0, true)
            }
        }
        observeEvent<Boolean>("upSkinChange") {
            mBinding.readView.upBg()
            mBinding.readView.upStyle()
            upDialogStyle()
            // Unlike upConfig, this redraws without the cache check and saves the config only when
            // the flag is true.
            if (it) ReadBookConfig.save()
            mBinding.readView.upContent(0, true)
        }
        observeEvent<Boolean>("should_show_ad") {
        }

        observeEvent<Boolean>("should_req_wbl_feed") {
            if (ReadBook.isUseCache(bookId)) {

                // No feed ad is requested or shown while in listen-read mode or for VIP and SVIP
                // users.
                if (ChapterPlayerService.inListenRead()) {
                    return@observeEvent
                }

                if (UserManager.isVip() || UserManager.isSVip()) {
                    return@observeEvent
                }
                // The request targets the chapter two past durChapterIndex, while the show request
                // uses one past. For example, durChapterIndex 4 gives chapterNo 6 here and 5 for
                // the shown page.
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

        observeEvent<Boolean>("should_show_wbl_feed") {
            if (ReadBook.isUseCache(bookId)) {

                if (ChapterPlayerService.inListenRead()) {
                    return@observeEvent
                }

                if (UserManager.isVip() || UserManager.isSVip()) {
                    return@observeEvent
                }
                val curChapterIndex = ReadBook.durChapterIndex + 1

                // This uses the same chapter number as curChapterIndex below.
                DataAPI.adRequest("章首", ReadBook.book?.bookId, ReadBook.durChapterIndex + 1)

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
                            // This opens from whichever activity is on top when the callback
                            // fires. If there is none, nothing is opened.
                            ActivityStackManager.currentActivity?.let { it1 ->
                                VipCenterActivity.start(
                                    it1,
                                    "read_feed_sdk"
                                )
                            }
                        }
                        .build(), turningUpAdCallback(this)
                )
            }

        }

        observeEvent<Boolean>("moveNextPage") {
            if (!ReadBook.isUseCache(bookId)) {
                return@observeEvent
            }
            checkNotificationPermission()

        }

        observeEvent<String>("listen_update") {
            if (!ReadBook.isUseCache(bookId)) {
                return@observeEvent
            }
            // The listen position is followed only while audio plays and this activity is not
            // paused.
            if (ListenPlayerHelper.isListening() && !mIsPause) {
                upListenRead(it, mBinding.readView.getListenBookUserActionMode())
            }

        }

        observeEvent<Boolean>("com.qiniu.novel.play_state_by_user") {
        }

        observeEvent<Boolean>("cur_page_render_success") {
            if (!ReadBook.isUseCache(bookId)) {
                return@observeEvent
            }
            // This is one-shot. The flag is cleared first so that later render events skip the
            // listen sync, page report, illustration tracking and continue-listen banner.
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
                // This local value shadows the chapterId field and comes from ReadBook, not from
                // the field.
                val chapterId = ReadBook.curChapterId
                mViewModel.fetchChapterEndBookList(chapterId)
            }
        }
        observeEvent<Boolean>("app_back_event") {
            if (!ReadBook.isUseCache(bookId)) {
                return@observeEvent
            }
            if (it) {
                // Reporting needs both a start time and an illustration id. Without an
                // illustration on show, nothing is reported.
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
                // The timer restarts at now, so the next leave report measures from here, not from
                // when the illustration was first shown.
                if (mIllustrationStartShowTime > 0 && mCurrentIllustrationId != null) {
                    mIllustrationStartShowTime = System.currentTimeMillis()
                }

            }
        }
        observeEvent<Long>("open_new_book") {
            // The event carries a book id. Only the instance showing that book finishes.
            if (bookId == it) {
                finish()
            }
        }
        observeEvent<Boolean>("com.qiniu.novel.play_state") {
            // If the player has no current book, the null id never equals bookId, so the event is
            // ignored.
            if (bookId != ListenPlayerHelper.currentBook()?.id?.toLong()) return@observeEvent
            if (it) {
                mBinding.ivListenPlayStatus.setImageResource(R.mipmap.icon_read_listen_play)
                // The drawable is mutated so the tint is not shared with other users of the same
                // resource.
                val drawable = mBinding.ivListenPlayStatus.drawable.mutate()
                drawable.setTint(ReadBookConfig.seekbarTextColor)
                mBinding.run { tvListenPlayStatus.setTextColor(ReadBookConfig.seekbarTextColor) }
                mBinding.tvListenPlayStatus.text = "暂停播放"
                // Removing before posting keeps at most one pending hide. During playback the
                // pause background hides after 5 s.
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
                // When paused, the background stays visible and any pending hide is cancelled.
                MainHandler.remove(hidePauseBgRunnable)
            }
        }
        observeEvent<Boolean>("open_vip_success") {
            if (it) {
                mViewModel.fetchUserProfile().observe(this) {
                }
            }
        }

        observeEvent<Boolean>("no_next_page") {
            if (it) {
                // Without a loaded BookBean, no end recommendation is opened.
                mBookBean?.let { book ->
                    BookEndRecommendActivity.start(this, book)
                }
            }
        }

    }
}
