package com.zallario.novel.ui.activity

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.view.View
import audio.AudioLoadCallback
import com.blankj.utilcode.util.ToastUtils
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.utils.MainHandler
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zallario.novel.app.report.DataAPI
import com.zallario.novel.databinding.ActivityReadBinding
import com.zallario.novel.ui.dialog.ChapterCommentBottomDialog
import com.zallario.novel.ui.dialog.ChapterQuickReadDialog
import com.zallario.novel.ui.dialog.CoverFullScreenDialog
import com.zallario.novel.ui.dialog.IllustrationFullScreenDialog
import com.zallario.novel.ui.dialog.ReadReportBottomDialog
import com.zallario.novel.ui.dialog.UserReportBottomDialog
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zalroro.common.bean.AttitudeBean
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.ChapterIllustrationBean
import com.cydetra.novel.reader.bean.BookDetailsBean
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.PageView
import com.cydetra.novel.reader.page.ReadView
import com.cydetra.novel.reader.utils.ReaderDataAPI
import com.cydetra.novel.reader.widget.ReadSettingView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ReadActivity : BaseVmActivity<ActivityReadBinding, ReadViewModel>(),
    ServiceConnection,
    ContentRecyclerView.CallBack,
    ReadView.CallBack,
    ReadBook.CallBack,
    PageView.PageViewCallBack,
    ReadSettingView.CallBack,
    CoroutineScope by MainScope(),
    AudioLoadCallback {

    companion object {
        var read_is_skip = false

        fun start(
            context: Context,
            bookBean: BookBean,
            chapterId: String? = null,
            lastKillProcess: Boolean = false,
            isOpenListenPage: Boolean = false
        ) {
            val intent = Intent(context, ReadActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("key_book_bean", bookBean)
            bundle.putString("key_chapter_id", chapterId)
            bundle.putBoolean("key_last_kill_process", lastKillProcess)
            bundle.putBoolean("key_is_open_listen_page", isOpenListenPage)
            intent.putExtras(bundle)
            // This value is kept on the shared ReadBook object, not in the Intent extras, so each
            // start call overwrites it.
            ReadBook.bookProspectReview = bookBean.prospect_review
            context.startActivity(intent)
            DataAPI.bookClick(bookBean)
        }
    }

    var mBookBean: BookBean? = null
    var mBookDetailBean: BookDetailsBean? = null

    private val mVolumeKeyRunnable: Runnable = Runnable { mIsVolumeKeyValid = false } // 按键延迟释放
    private var mIsVolumeKeyValid = false // 音量键是否可用

    /**阅读报错弹窗*/
    private var mReadReportBottomDialog: ReadReportBottomDialog? = null

    /**用户反馈弹窗*/
    private var mUserReportBottomDialog: UserReportBottomDialog? = null

    /**评论剧情弹窗*/
    private var mChapterCommentBottomDialog: ChapterCommentBottomDialog? = null

    /**快速阅读弹窗*/
    private var mChapterQuickReadDialog: ChapterQuickReadDialog? = null

    private var reportReadStart = false

    override fun clickTab() {

    }

    /**显示隐藏菜单栏*/
    override fun showActionMenu() {
        // Any state other than VISIBLE, whether INVISIBLE or GONE, counts as hidden, so this call
        // shows the menu.
        val show = mBinding.bottomCl.visibility != View.VISIBLE
        showHideMenu(show)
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
            // The dialog is created once and reused. setData rebinds the content and callbacks on
            // every call.
            mChapterCommentBottomDialog =
                ChapterCommentBottomDialog(this, R.style.DialogTheme)
        }
        mChapterCommentBottomDialog?.setData(
            this, mViewModel, commentType,
            content, title, count, illustrationId, bean,
            { commentId, attitudeType, isLike ->
                likeCommentAndReport(
                    commentType,
                    commentId,
                    attitudeType,
                    isLike
                )
            },
            { curAttitudeType, attitudeType, id ->
                mBinding.readView.curPage.upAttitude(curAttitudeType)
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
                // The current chapter content is reloaded before the comment switch UI is
                // refreshed.
                ReadBook.loadContent(true)
                updateCommentSwitchUi()
            }, { commentId ->
                showUserReportDialog(10, commentId)
            }
        )
    }

    /**封面大图*/
    override fun showFullScreenCoverDialog() {
        val fullDialog = CoverFullScreenDialog(this)
        fullDialog.setReportCallBack {
            // If ReadBook.book is null, toString() yields the text "null" as the id.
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
        // Unlike the other dialogs, a new quick-read dialog is created on every call.
        mChapterQuickReadDialog = ChapterQuickReadDialog(this)
        mChapterQuickReadDialog?.show(
            this, mViewModel,
            ReadBook.curChapterId, ReadBook.curChapterName
        ) {
            // This is treated as the last chapter when the index reaches chapterSize - 1, e.g.
            // index 9 of 10 chapters. With chapterSize 0 the limit is -1, so the toast shows and
            // no move happens.
            if (ReadBook.durChapterIndex >= ReadBook.chapterSize - 1) {
                ToastUtils.W("已是最后一章")
            } else {
                updateChapterTipUi()
                ReadBook.moveToNextChapter(true)
                // The seekbar is set after the move, so it shows the new chapter index.
                mBinding.seekbar.setProgress(ReadBook.durChapterIndex)
            }
        }
    }

    override fun showUserReportDialog(type: Int, busId: String, content: String?) {
        //报错的弹窗
        if (type == 5 || type == 11) {
            if (mReadReportBottomDialog == null) {
                mReadReportBottomDialog = ReadReportBottomDialog(this, R.style.DialogTheme)
            }
            // The report uses the type the dialog passes back, which shadows this method's type.
            // The dismiss callback below still sees the method's type.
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
        val illustrationFullScreenDialog = IllustrationFullScreenDialog()
        // 加载插画全屏的数据
        illustrationFullScreenDialog.setData(
            this, position, chapterIllustrationBean, {
                showCommentDialog(4, illustrationId = it)
            }, { illustrationId, attitudeType ->
                mViewModel.likeIllustration(illustrationId, attitudeType).observe(this) {}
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
        // Reports the reading start at most once per activity instance. The flag is set only when
        // mBookBean is present, so a call made while it is null is not counted and a later call
        // still reports.
        if (reportReadStart) {
            return
        }
        mBookBean?.let {
            DataAPI.startRead(it, mBookDetailBean)
            reportReadStart = true
        }
    }

    override fun startReadNewBook(bookBean: BookBean) {
        // These tags mark the book as a chapter-end recommendation. start then opens another
        // ReadActivity for it.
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

    override fun switchBg(theme: String) {
        // The cached theme name and background are cleared before setReadBookStyle applies the new
        // theme.
        ReadBook.themeName = null
        ReadBook.bgDrawable = null
        setReadBookStyle(theme)
        // The directory panel is rebuilt only while it is showing.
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

    override fun upContent(
        relativePosition: Int,
        resetPageOffset: Boolean,
        success: (() -> Unit)?,
    ) {
        // Runs on the activity's MainScope, and success is invoked only after readView.upContent
        // returns within the same coroutine.
        launch {
            mBinding.readView.upContent(relativePosition, resetPageOffset)
            success?.invoke()
        }
    }

    override fun upPageAnim() {
        mBinding.readView.upPageAnim()
    }

    /**
     * Cancelling the pending reset before posting a new one makes each call restart the full
     * 60-second window, so an earlier post cannot switch volume keys off early.
     */
    override fun validKeyVolume() {
        mIsVolumeKeyValid = true
        MainHandler.remove(mVolumeKeyRunnable)
        MainHandler.postDelay(60_000, mVolumeKeyRunnable)
    }

    override fun addBookShelf(bookId: String, traceInfo: String) {
        mViewModel.addBookShelf(bookId, traceInfo)
    }

}
