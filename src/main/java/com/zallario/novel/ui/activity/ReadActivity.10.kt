package com.zallario.novel.ui.activity

import android.annotation.SuppressLint
import android.content.ServiceConnection
import androidx.core.view.isVisible
import audio.AudioLoadCallback
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.utils.MainHandler
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zallario.novel.databinding.ActivityReadBinding
import com.zallario.novel.ui.dialog.BottomHighLightLineTipDialog
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zalroro.common.audio.AudioPlayer
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.HighLightLineBean
import com.zalroro.common.util.TimeMemory
import com.cydetra.novel.reader.bean.BookDetailsBean
import com.cydetra.novel.reader.bean.Chapter
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.ext.gone
import com.cydetra.novel.reader.manager.IllustrationPageManager
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.PageView
import com.cydetra.novel.reader.page.ReadView
import com.cydetra.novel.reader.page.entities.TextPage
import com.cydetra.novel.reader.utils.BookHelp
import com.cydetra.novel.reader.utils.ReaderDataAPI
import com.cydetra.novel.reader.widget.ReadSettingView
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineScope

/**
 * 阅读器
 */
class ReadActivity : BaseVmActivity<ActivityReadBinding, ReadViewModel>(),
    ServiceConnection,
    ContentRecyclerView.CallBack,
    ReadView.CallBack,
    ReadBook.CallBack,
    PageView.PageViewCallBack,
    ReadSettingView.CallBack, CoroutineScope, AudioLoadCallback {

    private var bookId: Long = 0
    private var chapterId: Long = 0
    private var isCacheBook = false
    private var lastListenChapterOffset = 0
    private var mAudioPlayer: AudioPlayer? = null

    var mBookBean: BookBean? = null
    var mBookDetailBean: BookDetailsBean? = null

    private var mChapterList: List<Chapter>? = null
    private var mCurrentPlayHighLightLineBean: HighLightLineBean? = null
    private var mHighLightLinePlayCount = 0
    private var mIllustrationStartShowTime: Long = 0
    private var mIsLastKillProcess = false
    private var mIsShowContinueListen = false
    private var mIsVolumeKeyValid = false
    private var mCurrentIllustrationId: Int? = null

    // 音量键在一段时间后失效
    private val mVolumeKeyRunnable: Runnable = Runnable { mIsVolumeKeyValid = false }

    @SuppressLint("SetTextI18n")
    fun createObserver() {
        mViewModel.bookDetailBean.observeInActivity(this) {
            val bookDetail = it.first
            lastListenChapterOffset = 0
            // Any status other than "1", including null, shows the off-shelf layout instead of the
            // reader.
            if ("1" == bookDetail.status) {
                mBinding.llBookOffShelf.isVisible = false
                mBinding.readView.isVisible = true
                ReadBook.cover = bookDetail.cover_url
                mBookDetailBean = bookDetail
                mBookBean?.apply {
                    this.in_bookshelf = mBookDetailBean?.in_bookshelf
                }
                ReadBook.currentHistoryTotalReadTime = bookDetail.total_read_time
                initThemeBg()
                mBinding.readView.upBg()
                updateCollectUi()
                // The review text is only replaced after a process kill or a continue-listen
                // entry, and only when it is non-empty. That check is why the !! below cannot
                // throw.
                if ((mIsLastKillProcess || mIsShowContinueListen)
                    && !bookDetail.prospect_review_1.isNullOrEmpty()
                ) {
                    ReadBook.bookNewStyleReview = bookDetail.prospect_review_1!!
                }
                // When the second value is true, the book details are applied to the UI, but
                // reading is not reopened and the read timer is not started.
                if (!it.second) {
                    mBookDetailBean?.let { bookDetail ->
                        mViewModel.openRead(
                            bookDetail, bookId, chapterId,
                            bookDetail.last_chapter_id, bookDetail.chapter_count,
                            bookDetail.paragraph_num
                        )
                        TimeMemory.startWatch(bookId.toString())
                        showVipToastTip()
                    }
                }
            } else {
                mBinding.llBookOffShelf.setBackgroundColor(ReadBookConfig.background)
                mBinding.tvBookOffShelf.setTextColor(ReadBookConfig.fontTitle)
                mBinding.tvBookOffShelfGotoMall.setTextColor(ReadBookConfig.fontTitle)
                // mutate() gives this view its own drawable state, so the tint does not spread to
                // other users of the same drawable resource.
                mBinding.tvBookOffShelfGotoMall.background.mutate()
                    .setTint(ReadBookConfig.highLight)
                // Index 2 of compoundDrawables is the right-hand drawable.
                mBinding.tvBookOffShelfGotoMall.compoundDrawables[2].mutate()
                    .setTint(ReadBookConfig.fontTitle)
                mBinding.llBookOffShelf.isVisible = true
                mBinding.readView.isVisible = false
            }

        }

        mViewModel.chapterBean.observeInActivity(this) { chapterList ->
            mChapterList = chapterList
            // The cache flag is recomputed on every chapter list emission.
            isCacheBook = BookHelp.hasBookCache(mChapterList)
            initChapterList()
            mViewModel.saveChapterList(chapterList, bookId, chapterId)
        }
        mViewModel.backAddShelf.observeInActivity(this) {
            // Only a true value closes the reader.
            if (it) {
                finish()
            }
        }
        observeLiveBus()
    }

    //删除book
    fun delBookShelf() {
        // Both in-memory copies are cleared before the request, so the UI reflects the removal
        // without waiting for it.
        mBookBean?.in_bookshelf = 0
        mBookDetailBean?.in_bookshelf = 0
        mViewModel.delBookShelf(ReadBook.book?.bookId.toString())
    }


    override fun dissIllustration(illustrationId: Int) {
        mViewModel.dissIllustration(illustrationId, 1)
            .observe(this) { }
    }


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
        mBinding.llSelectChapterTip.isVisible = false
        mBinding.tvSelectChapterCancel.compoundDrawables[1].mutate()
            .setTint(ReadBookConfig.seekbarTextColor)
        mBinding.tvSelectChapterCancel.setTextColor(
            ReadBookConfig.seekbarTextColor
        )
    }

    override fun highLightLineClick(index: Int, highLightLineBean: HighLightLineBean) {
        ReadBook.curTextChapter?.pages?.run {
            addHighLightLineBottomLine(index, this, highLightLineBean)
        }
        upContent()
        // A click while audio plays only pauses it. Otherwise it starts this line's audio and
        // resets its play count.
        if (mAudioPlayer?.isPlaying() == true) {
            mAudioPlayer?.pause()
        } else {
            mCurrentPlayHighLightLineBean = highLightLineBean
            mHighLightLinePlayCount = 0
            startPlayAudio(highLightLineBean.audio_url)
            mIsVolumeKeyValid = true
            // Removing the pending runnable first makes each new click restart the full 60 s (60 *
            // 1000 = 60000 ms) window, so an earlier post cannot switch the volume keys off early.
            MainHandler.remove(mVolumeKeyRunnable)
            MainHandler.postDelay(60 * 1000L, mVolumeKeyRunnable)
        }

    }

    // 插图首次滑动到可视区域
    override fun illustrationFirstPlay(illustrationId: Int) {
        // The start time is only stamped for the illustration most recently passed to
        // illustrationPageShow, so other illustrations scrolling into view do not restart the
        // timer.
        if (mCurrentIllustrationId != null && illustrationId == mCurrentIllustrationId) {
            mIllustrationStartShowTime = System.currentTimeMillis()
        }
    }

    // 插图页正文不可见
    override fun illustrationPageHide() {
        if (mCurrentIllustrationId != null) {
            // Dwell time in seconds with one decimal, e.g. 2340 ms after the first play gives
            // "2.3". If illustrationFirstPlay never stamped a start time, "0" is reported instead.
            val sec = if (mIllustrationStartShowTime > 0) {
                DecimalFormat("#.#").format((System.currentTimeMillis() - mIllustrationStartShowTime) / 1000.0)
            } else "0"
            ReaderDataAPI.leaveIllustration(
                mCurrentIllustrationId.toString(), sec,
                ReadBook.book?.bookId.toString(), ReadBook.durChapterIndex
            )
            // Clearing both fields means a second hide reports nothing until illustrationPageShow
            // sets a new id.
            mIllustrationStartShowTime = 0
            mCurrentIllustrationId = null
        }
    }

    // 插图页正文可见
    override fun illustrationPageShow(illustrationId: Int?) {
        mCurrentIllustrationId = illustrationId
        mBinding.readView.curPage.illustrationPageShow()
    }
}
