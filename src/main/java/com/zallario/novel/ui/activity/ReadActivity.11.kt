package com.zallario.novel.ui.activity

import android.annotation.SuppressLint
import android.content.ServiceConnection
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import audio.AudioLoadCallback
import com.blankj.utilcode.util.f_2
import com.blankj.utilcode.util.m0_2
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.extension.click
import com.zallario.base.utils.SpUtils
import com.zallario.novel.app.listener.floatview.ListenFloatManager
import com.zallario.novel.app.listener.player.ChapterPlayerService
import com.zallario.novel.app.listener.player.ListenPlayerHelper
import com.zallario.novel.databinding.ActivityReadBinding
import com.zallario.novel.ui.adapter.NovelThemeBgListAdapter
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zalroro.common.bean.BookBean
import com.zalroro.common.util.DebugLog
import com.cydetra.novel.reader.application.getAppViewModel
import com.cydetra.novel.reader.bean.BookDetailsBean
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.ext.getDp
import com.cydetra.novel.reader.ext.gone
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.PageView
import com.cydetra.novel.reader.page.ReadView
import com.cydetra.novel.reader.utils.SingleClickListener
import com.cydetra.novel.reader.widget.ReadSettingView
import event.EventBus
import kotlinx.coroutines.CoroutineScope

class ReadActivity : BaseVmActivity<ActivityReadBinding, ReadViewModel>(),
    ServiceConnection, ContentRecyclerView.CallBack, ReadView.CallBack, ReadBook.CallBack, PageView.PageViewCallBack,
        ReadSettingView.CallBack, CoroutineScope, AudioLoadCallback {

    private var bookId: Long = 0L
    private var chapterId: Long = 0L
    private var lastListenChapterOffset: Int = 0 //听书自然朗读上次播放的偏移
    var mBookBean: BookBean? = null
    var mBookDetailBean: BookDetailsBean? = null

    private var mIsShowListenController = false // 是否显示播放中控制器页面
    var reportTimer: CountDownTimer? = null

    /** 更多主题背景列表适配器 */
    private var themeListAdapter: NovelThemeBgListAdapter? = null

    var isFirstRender = false
    private var isFirstShowBottomPauseBtn = false

    /**
     * This is always enabled, so back simply finishes the activity.
     */
    private val backPressed: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    @SuppressLint("SetTextI18n")
    fun initView() {
        // ReadBook reports load and page events back to this activity.
        ReadBook.callBack = this
        mBinding.readView.setCallBack(this, this)
        mBinding.readView.setPageCallBack(this)

        f_2.A(this, false)
        updateBottomTabBarUi()
        // 返回按钮
        onBackPressedDispatcher.addCallback(this, backPressed)
        // 初始化目录UI
        mBinding.chapterCl.setOnClickListener {
            onChapterClick(it)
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
                    // The saved offset is cleared so playback starts from durChapterIndex and
                    // durChapterPos, the current page, not from the last listening offset.
                    lastListenChapterOffset = 0
                    mIsShowListenController = false
                    // The current playback is paused before play is called again from the new
                    // position.
                    ListenPlayerHelper.pause()
                    lastListenChapterOffset = 0
                    isFirstShowBottomPauseBtn = true
                    ReadBook.apply {
                        ListenPlayerHelper.play(durChapterIndex, durChapterPos)
                        // With page animation 3, the content is reloaded first and user-action
                        // mode is cleared only after the load callback runs. Other modes clear it
                        // at once.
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
                    isFirstRender = true

                    showListenController(false)
                }
            }
        })
        mBinding.tvListenCancel.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(view: View?) {
                mIsShowListenController = false
                // The controller is hidden only after cancelListen calls back.
                ListenPlayerHelper.cancelListen {
                    showListenController(false)
                }
            }
        })

        mBinding.rlListenControlClose.click {
            ListenPlayerHelper.stopListen()
            EventBus.get("stop_listen").post(true)
            ListenFloatManager.dismiss(this) //退出book听书后去掉悬浮窗
        }
        // Keeps the screen awake while this window is shown.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        ReadBook.upMsg("正在拼命加载中...")
        // Without a cache for this book, details are fetched first. With a cache, reading starts
        // at once from cached data, and chapter_count may be null if mBookBean is null.
        if (!ReadBook.isUseCache(bookId)) {
            mViewModel.getBookDetails(bookId.toString())
        } else {
            mViewModel.initData(
                bookId, chapterId, mBookBean?.chapter_count
            )
            initThemeBg()
            mBookDetailBean = ReadBook.getBookDetailBean()
        }
        mBinding.ibtnBack.setOnClickListener {
            onBackClick(this, it)
        }
        mBinding.barView.let {
            val lp = it.layoutParams
            // The bar height is the value from f_2.k() plus 54dp.
            lp.height = f_2.k() + getDp(54)
            it.layoutParams = lp
        }

        mBinding.rlvMoreThemeBgList.layoutManager =
            GridLayoutManager(this, 2)
        mBinding.rlvMoreThemeBgList.itemAnimator = null
        themeListAdapter = NovelThemeBgListAdapter(getAppViewModel().themeBeanList)
        mBinding.rlvMoreThemeBgList.adapter = themeListAdapter
        // 上一章按钮
        mBinding.preChapterTv.setOnClickListener {
            onPreChapterTvClick(this, it)
        }

        mBinding.preChapterRal.setOnClickListener {
            onPreChapterRalClick(this, it)
        }
        // 下一章按钮点击
        mBinding.nextChapterTv.setOnClickListener {
            onNextChapterTvClick(this, it)
        }

        mBinding.nextChapterRal.setOnClickListener {
            onNextChapterRalClick(this, it)
        }
        // 初始化Seekber
        mBinding.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {
                // Only indexes inside the chapter list are shown, so the list lookup below stays
                // in range.
                if (i in 0 until ReadBook.bookChapterList.size) {
                    mBinding.tvSelectChapterName.text =
                        ReadBook.bookChapterList[if (i == 0) 0 else i].title
                    try {
                        // Chapter 0 shows 0%, and any other index i counts as i + 1 chapters read.
                        // For example, i = 4 with chapterSize 10 gives 5 / 10 * 100 = 50%. If
                        // formatting throws, the text is cleared.
                        mBinding.tvSelectChapterSchedule.text =
                            "${
                                m0_2.h(
                                    (if (i == 0) i.toFloat() else i + 1.0f) /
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

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mBinding.llSelectChapterTip.visibility =
                    if (getAppViewModel().isTeenageMode) View.GONE else View.VISIBLE
                // Index 1 is the top compound drawable. It is mutated before tinting so the tint
                // does not change other views sharing the same drawable.
                mBinding.tvSelectChapterCancel
                    .compoundDrawables[1].mutate().setTint(ReadBookConfig.seekbarTextColor)
                mBinding.tvSelectChapterCancel.setTextColor(ReadBookConfig.seekbarTextColor)
                mBinding.tvSelectChapterCancel.isEnabled = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mBinding.readView.setListenBookUserActionMode(true)
                // User-action mode is turned back off only in the success callback. If the skip
                // fails, it stays on.
                ReadBook.skipToChapter(seekBar.progress, success = {
                    mBinding.readView.setListenBookUserActionMode(false)
                })
            }
        })

        mBinding.tvSelectChapterCancel.setOnClickListener {
            onSelectChapterCancelClick(this, it)
        }

        mBinding.readChapterIbtn.setOnClickListener {
            onReadChapterClick(this, it)
        }

        mBinding.readChapterRal.setOnClickListener {
            onReadChapterRalClick(this, it)
        }
        // 目录
        mBinding.tvChapterDirectory.setOnClickListener {
            onChapterDirectoryClick(this, it)
        }

        mBinding.tvChapterBookmark.setOnClickListener {
            onChapterBookmarkClick(this, it)
        }

        mBinding.readSunIbtn.setOnClickListener {
            onReadSunClick(this, it)
        }
        // 阅读字体设置
        mBinding.readFontIbtn.setOnClickListener {
            onReadFontClick(this, it)
        }
        // 阅读收藏点击
        mBinding.addCollection.setOnClickListener {
            onAddCollectionClick(this, it)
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
            onOffShelfMallClick(this, it)
        }
        //排序
        mBinding.sortTv.setOnClickListener {
            onSortClick(this, it)
        }
        mBinding.tvListenBook.click {
            // The first tap ever opens ListenBookActivity and clears the flag, so every later tap
            // starts listening here directly.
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
        // Each bookshelf change refreshes the add-to-shelf style on the current page and the
        // collect button.
        getAppViewModel().getUpdateBookShelf().observeInActivity(this, androidx.lifecycle.Observer {
            mBinding.readView.curPage.upAddShelfStyle()
            updateCollectUi()
        })
        // 阅读上报计时器
        var isFirstReport = true
        var firstReportSeconds = 60
        var reportIntervalSeconds = 120
        var readSeconds = 0L
        // 启动次数不超过3次时缩短上报间隔
        if (SpUtils.getLong("app_launch_cnt", 0L) <= 3L) {
            firstReportSeconds = 30
            reportIntervalSeconds = 30
        }
        val maxReportSeconds = 240
        // Runs for 180 seconds, ticking once a second, and onFinish does nothing, so counting
        // stops after that. With thresholds of 60 then 120, the counter resets once at 60 seconds
        // and can reach 120 again only near the end of the run. With 30 and 30 it resets about
        // every 30 seconds.
        reportTimer = object : CountDownTimer(180 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Once the activity is finishing, ticks stop counting read time.
                if (isFinishing) {
                    return
                }
                readSeconds++
                val threshold = if (isFirstReport) firstReportSeconds else reportIntervalSeconds
                // The 240-second cap is above both thresholds, so the threshold itself decides
                // when the counter resets to zero.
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
}
