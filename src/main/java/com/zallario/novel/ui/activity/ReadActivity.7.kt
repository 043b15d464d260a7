package com.zallario.novel.ui.activity

import android.content.ServiceConnection
import android.graphics.drawable.LayerDrawable
import android.view.View
import audio.AudioLoadCallback
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.utils.MainHandler
import com.zallario.novel.app.listener.player.ListenPlayerHelper
import com.zallario.novel.databinding.ActivityReadBinding
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.PageView
import com.cydetra.novel.reader.page.ReadView
import com.cydetra.novel.reader.widget.ReadSettingView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class ReadActivity : BaseVmActivity<ActivityReadBinding, ReadViewModel>(), ServiceConnection,
    ContentRecyclerView.CallBack, ReadView.CallBack, ReadBook.CallBack,
    PageView.PageViewCallBack, ReadSettingView.CallBack, CoroutineScope by MainScope(),
    AudioLoadCallback {


    /**
     * This reads mNextPageReadAloud when it runs, not when it is posted, so only the latest
     * remainder is used.
     */
    private var mNextPageRunnable: Runnable = Runnable {
        val lastContent = mNextPageReadAloud
        upListenRead(lastContent, true)
    }
    private var mNextPageReadAloud: String = ""
    private var mIsShowListenController = false
    private var lastListenChapterOffset = 0
    /**
     * This makes the pause background visible, then fades it to transparent over 300 ms.
     */
    private var hidePauseBgRunnable = Runnable {
        (mBinding as ActivityReadBinding).vPlayPauseBg.visibility = View.VISIBLE
        (mBinding as ActivityReadBinding).vPlayPauseBg.animate()
            .alpha(0F)
            .setDuration(300)
            .setStartDelay(0)
            .start()
    }


    /**
     * mutate() before each tint keeps the colour off other views that share the same drawable
     * resource.
     */
    private fun upDialogStyle() {
        (mBinding as ActivityReadBinding).barView.setBackgroundColor(ReadBookConfig.backgroundLight)
        (mBinding as ActivityReadBinding).llMoreThemeBg.background.mutate().setTint(ReadBookConfig.backgroundLight)
        (mBinding as ActivityReadBinding).tvMoreThemeBgTitle.setTextColor(ReadBookConfig.tipColor)
        (mBinding as ActivityReadBinding).tvMoreThemeBgSubtitle.setTextColor(ReadBookConfig.tipColor)
        (mBinding as ActivityReadBinding).tvMoreThemeBgSubtitle.compoundDrawables[2].mutate().setTint(ReadBookConfig.tipColor)

        (mBinding as ActivityReadBinding).chapterCl.background.mutate().setTint(ReadBookConfig.backgroundLight)
        (mBinding as ActivityReadBinding).chapterLine.setBackgroundColor(ReadBookConfig.bookmarkBg)
        (mBinding as ActivityReadBinding).chapterTopLine.setBackgroundColor(ReadBookConfig.bookmarkBg)
        (mBinding as ActivityReadBinding).tvNovelName.setTextColor(ReadBookConfig.tipColor)
        (mBinding as ActivityReadBinding).bottomTop.setBackgroundColor(ReadBookConfig.backgroundLight)
        (mBinding as ActivityReadBinding).bottomLl.setBackgroundColor(ReadBookConfig.backgroundLight)

        (mBinding as ActivityReadBinding).llSelectChapterTip.background.mutate().setTint(ReadBookConfig.seekbarBgColor)
        (mBinding as ActivityReadBinding).llListenControl.background.mutate().setTint(ReadBookConfig.seekbarBgColor)
        (mBinding as ActivityReadBinding).rlListenControlClose.background.mutate().setTint(ReadBookConfig.seekbarBgColor)

        (mBinding as ActivityReadBinding).llContinueListen.background.mutate().setTint(ReadBookConfig.seekbarBgColor)
        (mBinding as ActivityReadBinding).rlContinueListenClose.background.mutate().setTint(ReadBookConfig.seekbarBgColor)
        (mBinding as ActivityReadBinding).ivContinueListen.drawable.mutate().setTint(ReadBookConfig.seekbarTextColor)

        (mBinding as ActivityReadBinding).vPlayPauseBg.background.mutate().setTint(ReadBookConfig.seekbarBgColor)

        (mBinding as ActivityReadBinding).tvSelectChapterName.setTextColor(ReadBookConfig.seekbarTextColor)
        (mBinding as ActivityReadBinding).tvSelectChapterSchedule.setTextColor(ReadBookConfig.seekbarTextColor)
        (mBinding as ActivityReadBinding).selectChapterLine.setBackgroundColor(ReadBookConfig.seekbarLineColor)

        (mBinding as ActivityReadBinding).tvSelectChapterCancel.compoundDrawables[1].mutate().setTint(ReadBookConfig.seekbarTextColor)
        (mBinding as ActivityReadBinding).tvSelectChapterCancel.setTextColor(ReadBookConfig.seekbarTextColor)

        (mBinding as ActivityReadBinding).ibtnBack.setColorFilter(ReadBookConfig.tipColor)
        updateCollectUi()
        updateFeedBackUi()
        updateCommentSwitchUi()
        (mBinding as ActivityReadBinding).seekbar.progressDrawable = ((mBinding as ActivityReadBinding).seekbar.progressDrawable as? LayerDrawable)
            ?.apply { findDrawableByLayerId(getId(0)).setTint(ReadBookConfig.tint);findDrawableByLayerId(getId(1)).setTint(ReadBookConfig.highLight) }
        (mBinding as ActivityReadBinding).seekbar.thumb.setTint(ReadBookConfig.thumbColor)
        (mBinding as ActivityReadBinding).sortTv.setTextColor(ReadBookConfig.tipColor)
        (mBinding as ActivityReadBinding).preChapterTv.setTextColor(ReadBookConfig.tipColor)
        (mBinding as ActivityReadBinding).tvChapterStatus.setTextColor(ReadBookConfig.tipColor)
        (mBinding as ActivityReadBinding).nextChapterTv.setTextColor(ReadBookConfig.tipColor)
        (mBinding as ActivityReadBinding).readChapterIbtn.setTextColor(ReadBookConfig.tipColor)
        (mBinding as ActivityReadBinding).readSunIbtn.setTextColor(ReadBookConfig.tipColor)
        (mBinding as ActivityReadBinding).readFontIbtn.setTextColor(ReadBookConfig.tipColor)

        (mBinding as ActivityReadBinding).readSettingView.updateStyle()
    }

    private fun upFirstListenRead() {
        val content = ListenPlayerHelper.currentListenContent
        if (content.isNullOrEmpty()) {
            return
        }
        upListenRead(content)
    }

    private fun upListenRead(content: String, immediate: Boolean = false) {
        // The view follows the audio only while the open book is the one being played.
        if (ReadBook.book?.bookId != ListenPlayerHelper.currentListenBook?.id?.toLong()) return
        if (ReadBook.curTextChapter == null) {
            return
        }
        // A pending continuation from the previous text is dropped, so stale text cannot be
        // highlighted after this call.
        MainHandler.remove(mNextPageRunnable)

        if (isScroll()) {
            if (isDestroyed || isFinishing) {
                return
            }
            (mBinding as ActivityReadBinding).readView.upScrollListenPage(content, immediate)
        } else {
            val chapterContent = ReadBook.curTextChapter!!.content
            if (chapterContent.contains(content)) {
                lastListenChapterOffset =
                    chapterContent.indexOf(content, lastListenChapterOffset)

                val currentChapterPageIndex = ReadBook.curTextChapter!!.getPageIndexByCharIndex(
                    lastListenChapterOffset,
                    true
                )

                val currentPage = ReadBook.curTextChapter!!.getPage(currentChapterPageIndex)
                // This is where the target page's text starts in the chapter. It falls back to 0
                // when the page is missing, which leaves the offset chapter-absolute.
                val firstPageOffset =
                    currentPage?.text?.run { chapterContent.indexOf(this) } ?: 0
                // This gives the offset within the page: a match at 1200 on a page starting at
                // 1000 gives 200.
                val currentPageOffset = lastListenChapterOffset - firstPageOffset
                val pageFactory = (mBinding as ActivityReadBinding).readView.pageFactory
                // The spoken text is on the visible page, so it is highlighted in place without
                // turning.
                if (currentChapterPageIndex == ReadBook.durPageIndex) {
                    handleBottomListenControl()
                    val curPage = pageFactory.curPage
                    if (isDestroyed || isFinishing) {
                        return
                    }
                    val needNextpage =
                        curPage.upPageAloudSpan(currentPageOffset, content)
                    val ttsLength = content.length - needNextpage
                    if (needNextpage > 0 && ttsLength > 0) {
                        // The rest of the text runs onto the next page: continue there after the span on this page is read
                        mNextPageReadAloud = content.substring(needNextpage)
                        MainHandler.remove(mNextPageRunnable)
                        // The delay scales with the characters still read on this page, at 220 ms
                        // each: 40 characters wait 8.8 s before the remainder is highlighted on
                        // the next page.
                        MainHandler.postDelay(220L * needNextpage, mNextPageRunnable)
                    }

                    (mBinding as ActivityReadBinding).readView.freshReadAloudContent()
                } else {
                    // The continuation call targets a page other than the visible one. The listen
                    // controller is shown instead of following, and the flag then blocks the
                    // automatic page turns below.
                    if (immediate) {
                        mIsShowListenController = true
                        // The pending fade must not hide the pause background while the controller
                        // is being shown.
                        MainHandler.remove(hidePauseBgRunnable)
                        showListenController(true)
                    }
                    // After the animated turn, the call re-enters to highlight on the new page, or
                    // to keep turning until it reaches the matching page.
                    if (!mIsShowListenController && currentChapterPageIndex > ReadBook.durPageIndex) {
                        (mBinding as ActivityReadBinding).readView.nextPageByAnim {
                            upListenRead(
                                content,
                                false
                            )
                        }
                    } else if (!mIsShowListenController && currentChapterPageIndex < ReadBook.durPageIndex) {
                        (mBinding as ActivityReadBinding).readView.prevPageByAnim {
                            // The match lies on an earlier page, so the forward search restarts
                            // from the chapter start.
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
                ReadBook.moveToNextChapter(true)
                // In the new chapter, offsets count from its start.
                lastListenChapterOffset = 0
                if (isDestroyed || isFinishing) {
                    return
                }
                upListenRead(content, false)
            } else {
                if (immediate) {
                    mIsShowListenController = true
                    MainHandler.remove(hidePauseBgRunnable)
                    showListenController(true)
                }
            }
        }
    }

}
