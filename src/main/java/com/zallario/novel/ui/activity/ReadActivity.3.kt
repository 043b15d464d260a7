package com.zallario.novel.ui.activity

import android.content.ServiceConnection
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.view.isVisible
import callback.AudioLoadCallback
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.m0_2
import com.zallario.base.base.BaseVmActivity
import com.zallario.novel.databinding.ActivityReadBinding
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zalroro.common.bean.BookBean
import com.zalroro.peanut.videoAd.http.DataAPI
import com.zalroro.peanut.videoAd.http.bean.AdBean
import com.zalroro.peanut.videoAd.http.bean.AdReport
import com.cydetra.novel.reader.bean.BookDetailsBean
import com.cydetra.novel.reader.bean.Chapter
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.ext.gone
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.PageView
import com.cydetra.novel.reader.page.ReadView
import com.cydetra.novel.reader.utils.ReaderDataAPI
import com.cydetra.novel.reader.widget.ReadSettingView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class ReadActivity : BaseVmActivity<ActivityReadBinding, ReadViewModel>(),
    ServiceConnection, ContentRecyclerView.CallBack,
    ReadView.CallBack, ReadBook.CallBack, PageView.PageViewCallBack,
    ReadSettingView.CallBack, CoroutineScope by MainScope(), AudioLoadCallback {

    private var isReverseOrder = false

    var mBookBean: BookBean? = null

    var mBookDetailBean: BookDetailsBean? = null

    private var selectChapterOffset = 0

    private var selectChapterIndex = 0

    private var mIsVolumeKeyValid = false

    private var mNextPageReadAloud: String = ""

    /**
     * 底部菜单
     */
    private fun onReadSettingClick(view: View) {
        hideSelectChapterTip()
        // An open chapter panel is closed first, and the top bar is restored, so the two panels
        // never show together.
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
        hideSelectChapterTip()
        val book = ReadBook.book
        // A null book falls through to the removal branch.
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
        isReverseOrder = !isReverseOrder
        setChapterSortIcon()
        mChapterAdapter.setNewInstance(
            mChapterAdapter.data.reversed() as MutableList<Chapter>
        )
        // This finds the current chapter's position in the new order. It is -1 if the chapter is
        // not in the list.
        val index = mChapterAdapter.data
            .indexOfFirst {
                it.id == ReadBook.curChapterId.toString()
            }
        mChapterAdapter.setCurrentIndex(index)
        // After a sort change the list returns to the top, not to the current chapter.
        mBinding.rvChapter.scrollToPosition(0)
    }

    /**
     * 上一章
     */
    private fun onChapterPrevClick(view: View) {
        if (ReadBook.durChapterIndex == 0) {
            ToastUtils.W("已是第一章")
        } else {
            updateChapterTipUi()
            ReadBook.moveToPrevChapter(true, false)
            // The seekbar is synced to the index as it stands after the move call returns.
            mBinding.seekbar.progress = ReadBook.durChapterIndex
        }
    }

    /**
     * 底部目录上一章
     */
    private fun onBottomChapterPrevClick(view: View) {
        if (ReadBook.durChapterIndex == 0) {
            ToastUtils.W("已是第一章")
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
        // With chapterSize 0 the bound is -1, so index 0 still shows the last-chapter tip.
        if (ReadBook.durChapterIndex >= ReadBook.chapterSize - 1) {
            ToastUtils.W("已是最后一章")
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
            ToastUtils.W("已是最后一章")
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
        // The top compound drawable is mutated before tinting so the tint does not carry over to
        // other views sharing the same drawable state.
        val icon: Drawable = mBinding.tvSelectChapterCancel.compoundDrawables[1].mutate()
        icon.setTint(ReadBookConfig.seekCancelColor)
        mBinding.tvSelectChapterCancel.setTextColor(ReadBookConfig.seekCancelColor)
        mBinding.tvSelectChapterCancel.isEnabled = false
        mBinding.tvSelectChapterName.text = ReadBook.bookChapterList[selectChapterIndex].title
        // The first chapter shows 0; any other index counts chapters up to and including the
        // selection. For example, with 200 chapters and index 49 the value is 50 / 200 * 100 = 25
        // before being passed to m0_2.h with 2. The last index always gives 100.
        val progress: Number = if (selectChapterIndex == 0)
            selectChapterIndex
        else selectChapterIndex + 1.0f
        mBinding.tvSelectChapterSchedule.text =
            m0_2.h(progress.toFloat() / ReadBook.chapterSize * 100, 2) + "%"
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
        hideSelectChapterTip()
        if (mBinding.readSettingView.isVisible) {
            mBinding.readSettingView.isVisible = false
        }
        // Every animation here is picked from the visibility before that view's flag changes.
        mBinding.barView.startAnimation(
            if (!mBinding.barView.isVisible) mTopInAnim else mTopOutAnim
        )
        // This takes the panel's visibility before it is flipped below, so the bar hides when the
        // panel opens and shows when it closes. Keep it ahead of the flip.
        mBinding.barView.isVisible = mBinding.chapterFl.isVisible
        mBinding.chapterFl.startAnimation(
            if (!mBinding.chapterFl.isVisible) mBottomInAnim else mBottomOutAnim
        )
        mBinding.chapterFl.isVisible = !mBinding.chapterFl.isVisible
        mBinding.chapterBg.startAnimation(
            if (!mBinding.chapterBg.isVisible) mAlpha else mAlphaOut
        )
        mBinding.chapterBg.isVisible = !mBinding.chapterBg.isVisible
        if (mBinding.chapterFl.isVisible) {
            updateBottomTabBarUi()
            // 重新打开目录时恢复为正序
            if (isReverseOrder) {
                isReverseOrder = false
                setChapterSortIcon()
                // Reversing the reversed list restores the forward order. The current chapter is
                // then looked up again because its position has moved.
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
    private fun likeCommentAndReport(type: Int, commentId: String, itemId: Int, isGod: Boolean) {
        // Types other than 1, 2 and 3 are treated as illustration comments. Each like result is
        // observed but ignored, so the report below is sent whatever the outcome.
        val commentType = when (type) {
            1 -> {
                mViewModel.likeBookComment(commentId, itemId).observe(this) { }
                "book_comment"
            }
            2 -> {
                mViewModel.likeChapterComment(commentId, itemId).observe(this) { }
                "chapter_comment"
            }
            3 -> {
                mViewModel.likeChapterParagraphComment(commentId, itemId).observe(this) { }
                if (isGod) "god_comment" else "paragraph_comment"
            }
            else -> {
                mViewModel.likeChapterIllustrationComment(commentId, itemId).observe(this) { }
                "illustration_comment"
            }
        }
        ReaderDataAPI.likeClick(
            commentType,
            itemId.toString(),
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
        val bean = AdBean()
        val report = AdReport()
        report.adContentType = "激励信息流"
        report.adPosition = "章首"
        report.bookId = mBookBean?.id?.toLong()
        // The chapter index is reported 1-based.
        report.chapterIndex = ReadBook.durChapterIndex + 1
        bean.adReport = report
        // A null or non-numeric ecpm reports as 0.0; otherwise the value is divided by 10, so
        // "125" becomes "12.5".
        bean.ecpm = ((ecpm?.toFloatOrNull() ?: 0.0f) / 10).toString()
        DataAPI.adShow(bean)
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
        // An empty string means no next-page text is queued.
        if (mNextPageReadAloud.isNotEmpty()) {
            upListenRead(mNextPageReadAloud)
        }
    }

    private fun resetVolumeKeyValid() {
        mIsVolumeKeyValid = false
    }

}
