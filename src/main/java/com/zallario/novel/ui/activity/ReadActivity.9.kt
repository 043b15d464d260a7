package com.zallario.novel.ui.activity

import android.annotation.SuppressLint
import android.content.ServiceConnection
import android.view.View
import androidx.lifecycle.Observer
import callback.AudioLoadCallback
import com.zallario.base.base.BaseApplication
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zallario.novel.databinding.ActivityReadBinding
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zalroro.common.bean.BookBean
import com.cydetra.novel.reader.application.appViewModel
import com.cydetra.novel.reader.bean.BookDetailsBean
import com.cydetra.novel.reader.bean.Chapter
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.PageView
import com.cydetra.novel.reader.page.ReadView
import com.cydetra.novel.reader.utils.ReaderDataAPI
import com.cydetra.novel.reader.widget.ReadSettingView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class ReadActivity : BaseVmActivity<ActivityReadBinding, ReadViewModel>(),
    ServiceConnection,
    ContentRecyclerView.CallBack,
    ReadView.CallBack,
    ReadBook.CallBack,
    PageView.PageViewCallBack,
    ReadSettingView.CallBack,
    CoroutineScope by MainScope(), AudioLoadCallback {

    ///////////////业务变量
    private var bookId = 0L

    private var mSegmentId = -1  //片段id

    private var reportBookDetailExposure = false
    var mBookDetailBean: BookDetailsBean? = null

    var mBookBean: BookBean? = null

    //章节列表
    private var mChapterList: List<Chapter>? = null

    //选择章节索引和偏移
    private var selectChapterOffset = 0

    private var selectChapterIndex = 0
    private var isSelectChapter = true //记录当前点击是目录

    private var isLoadFinish = false //内容是否加载完成

    /**
     * 更新选的章节的提示文字
     *
     */
    private fun updateChapterTipUi() {
        getMBinding().llSelectChapterTip.visibility = if (appViewModel.isTeenageMode()) View.GONE else View.VISIBLE
        // mutate() stops the tint from spreading to other users of the same drawable resource.
        getMBinding().tvSelectChapterCancel.compoundDrawables[1]?.mutate()?.setTint(ReadBookConfig.seekbarTextColor)
        getMBinding().tvSelectChapterCancel.setTextColor(ReadBookConfig.seekbarTextColor)
        getMBinding().tvSelectChapterCancel.isEnabled = true
        // The current chapter position is captured here, falling back to 0 when no book is open.
        selectChapterIndex = ReadBook.book?.durChapterIndex ?: 0
        selectChapterOffset = ReadBook.book?.durChapterPos ?: 0
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateCollectUi() {
        getMBinding().addCollection.setTextColor(ReadBookConfig.tipColor)
        getMBinding().addCollection.text =
            if (ReadBook.book?.isSelf == false) BaseApplication.context.getString(R.string.add_collect_string) else BaseApplication.context.getString(
                R.string.added_collect_string
            )
        // setCompoundDrawables needs explicit bounds, so they are set from the drawable's minimum
        // size first.
        BaseApplication.context.getDrawable(if (ReadBook.book?.isSelf == false) R.mipmap.button_jiashujia_1 else R.mipmap.button_jiashujia)
            ?.apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
                getMBinding().addCollection.setCompoundDrawables(null, this, null, null)
            }
        getMBinding().addCollection.compoundDrawables[1].mutate().setTint(ReadBookConfig.tipColor)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateCommentSwitchUi() {
        getMBinding().tvCommentSwitch.setTextColor(ReadBookConfig.tipColor)
        val commentPop = SpUtils.getBooleanTrue("key_comment_pop_switch_status")
        val godComment = SpUtils.getBooleanTrue("key_god_comment_switch_status")
        val godMoreComment = SpUtils.getBooleanTrue("key_god_comment_more_switch_status")
        val attitude = SpUtils.getBooleanTrue("key_attitude_switch_status")
        // The switch counts as on if any one of the four comment settings is enabled.
        val isOn = (commentPop || godComment || godMoreComment || attitude)
        getMBinding().tvCommentSwitch.text =
            if (isOn) "评论开关" else "关闭"
        BaseApplication.context.getDrawable(if (isOn) R.mipmap.button_pingl_kai else R.mipmap.button_pingl_guan)?.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
            getMBinding().tvCommentSwitch.setCompoundDrawables(null, this, null, null)
        }
        getMBinding().tvCommentSwitch.compoundDrawables[1].mutate()
            .setTint(ReadBookConfig.tipColor)
    }

    private fun updateDirectoryUI() {
        // The chapter list is fetched lazily. While it is null, this only requests it and leaves
        // the tab styling unchanged.
        if (mChapterList == null) {
            mViewModel.getChapterListWithPage(bookId.toString(), mBookBean?.chapter_count)
        } else if (isSelectChapter) {
            getMBinding().tvChapterDirectory.setTextColor(ReadBookConfig.mostTipColor)
            getMBinding().tvChapterBookmark.setTextColor(ReadBookConfig.tipColor)
            getMBinding().rvChapter.visibility = View.VISIBLE
            getMBinding().tvChapterStatus.setTextColor(ReadBookConfig.mostLightColor)
            // This is -1 when the current chapter is not in the adapter data, and that value is
            // passed on as is.
            val currentIndex = getMChapterAdapter().data.indexOfFirst {
                it.id == ReadBook.curChapterId.toString()
            }
            getMChapterAdapter().currentIndex = currentIndex
            getMBinding().rvChapter.scrollToPosition(currentIndex)
            setChapterSortIcon()
        } else {
            getMBinding().tvChapterDirectory.setTextColor(ReadBookConfig.tipColor)
            getMBinding().tvChapterBookmark.setTextColor(ReadBookConfig.mostTipColor)
            getMBinding().rvChapter.visibility = View.GONE
        }
    }

    private fun updateFeedBackUi() {
        getMBinding().tvFeedBack.setTextColor(ReadBookConfig.tipColor)
        getMBinding().tvFeedBack.compoundDrawables[1].mutate().setTint(ReadBookConfig.tipColor)
    }

    /**
     * Outside teenage mode only the line is made visible again. The top and bottom bars keep
     * whatever visibility they already had.
     */
    private fun updateTeenageDirectoryUI() {
        if (appViewModel.isTeenageMode()) {
            getMBinding().catalogueTop.visibility = View.GONE
            getMBinding().llChapterBottom.visibility = View.GONE
            getMBinding().chapterLine.visibility = View.GONE
        } else {
            getMBinding().chapterLine.visibility = View.VISIBLE
        }
    }


    override fun addBookShelf() {
        // The shelf state is set locally before the request result is known.
        mBookBean?.in_bookshelf = 1
        mBookDetailBean?.in_bookshelf = 1
        mViewModel.addBookShelf(
            ReadBook.book?.bookId.toString(),
            mBookBean?.trace_info ?: ""
        )
    }

    override fun bookDetailExposure() {
        // Exposure is reported at most once per activity. The flag is set only when mBookBean
        // exists, so a call made before the bean arrives is retried later.
        if (reportBookDetailExposure) {
            return
        }
        mBookBean?.let {
            com.zallario.novel.app.report.DataAPI.bookDetailExposure(it)
            reportBookDetailExposure = true
        }
    }


    override fun cancelDissIllustration(position: Int) {
        mViewModel.dissIllustration(position, 0).observe(this, Observer {
        })
    }

    override fun cancelLikeComment(commentId: String, position: Int, isBack: Boolean) {
        likeComment(commentId, position, 0, isBack)
    }

    override fun cancelLikeIllustration(position: Int) {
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
        mViewModel.changeChapterEndBookList(ReadBook.curChapterId)
            .observe(this, Observer {
                // A null result keeps the recommendations already shown.
                if (it == null) return@Observer
                // For any page animation other than 3, the list is stored on the text page and the
                // whole page is redrawn. Mode 3 updates only the item at position.
                if (ReadBook.pageAnim() != 3) {
                    getMBinding().readView.curPage.textPage?.chapterEndBookListBean = it
                    getMBinding().readView.curPage.upContent()
                } else {
                    getMBinding().readView.curPage.upChapterEndRec(position, it)
                }
            })
    }

    override fun clickBack() {
        backClick()
    }

    override fun clickMore(clickType: Int) {
        // Click types other than 1 to 4 are ignored.
        when (clickType) {
            1 -> showBookInfoDialog()
            2 -> showPersonIntroDialog(0)
            3 -> showPersonIntroDialog(1)
            4 -> showBottomCommentDialog()
        }

    }

    override fun contentLoadFinish() {
        isLoadFinish = true
        //需要跳转到指定页数
        if (mSegmentId >= 0) {
            ReadBook.curTextChapter?.let {
                ReadBook.skipToPage(it.getDurChapterPosBySegmentId(mSegmentId))
                mSegmentId = -1
            }
        }
    }

}
