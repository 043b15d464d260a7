package com.zallario.novel.ui.activity

import android.content.ServiceConnection
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.utils.DateUtil
import com.zallario.base.utils.MainHandler
import com.zallario.base.utils.SpUtils
import com.zallario.base.utils.ToastUtil
import com.zallario.novel.R
import com.zallario.novel.app.listener.floatview.ListenFloatManager
import com.zallario.novel.app.listener.player.ListenPlayerHelper
import com.zallario.novel.databinding.ActivityReadBinding
import com.zallario.novel.ui.dialog.PersonIntroBottomDialog
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zalroro.common.audio.AudioPlayer
import com.zalroro.common.bean.BookBean
import com.zalroro.common.http.UserManager
import com.cydetra.novel.reader.application.getAppViewModel
import com.cydetra.novel.reader.bean.Chapter
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.ext.gone
import com.cydetra.novel.reader.ext.visible
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.PageView
import com.cydetra.novel.reader.page.ReadView
import com.cydetra.novel.reader.widget.ReadSettingView
import kotlinx.coroutines.CoroutineScope
import audio.AudioLoadCallback

class ReadActivity : BaseVmActivity<ActivityReadBinding, ReadViewModel>(), ServiceConnection, ContentRecyclerView.CallBack,
        ReadView.CallBack, ReadBook.CallBack, PageView.PageViewCallBack, ReadSettingView.CallBack,
        CoroutineScope, AudioLoadCallback {

    private lateinit var mHideVipTipRunnable: Runnable

    /**
     * 显示隐藏UI菜单
     * @param notAnimation true 显示菜单，false 隐藏菜单
     */
    private fun showHideMenu(notAnimation: Boolean) {
        //宫格目录
        if (mBinding.chapterFl.visibility == View.VISIBLE && !notAnimation) {
            mBinding.chapterFl.startAnimation(mBottomOutAnim)
            mBinding.chapterFl.visibility = View.GONE
            mBinding.chapterBg.visibility = View.GONE
        }
        mBinding.readView.setIsShoeMenu(notAnimation)

        //显示更多底部主题
        if (mBinding.llMoreThemeBg.visibility == View.VISIBLE && !notAnimation) {
            mBinding.llMoreThemeBg.startAnimation(mBottomOutAnim)
            mBinding.llMoreThemeBg.visibility = View.GONE
        }

        mBinding.bottomCl.startAnimation(if (notAnimation) mBottomInAnim else mBottomOutAnim)

        setMenuView(notAnimation)

        // In teenage mode the top bar and the settings rows stay hidden; only bottomTee follows
        // the menu state.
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

        // The settings panel is hidden both when the menu opens and when it closes.
        mBinding.readSettingView.visibility = View.GONE

        // Snapshot of the reading position when the menu opens, 0 when there is no book.
        if (notAnimation) {
            selectChapterIndex = ReadBook.book?.durChapterIndex ?: 0
            selectChapterOffset = ReadBook.book?.durChapterPos ?: 0
        }
        // 底部章节进度条
        mBinding.seekbar.max = ReadBook.chapterSize - 1
        mBinding.seekbar.progress = ReadBook.durChapterIndex
        // 更新Dialog样式
        if (notAnimation) upDialogStyle()
        if (notAnimation) {
            ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .O0()

            //设置状态栏
            setStatusBar()
        } else {
            ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .O0()
        }


        //更新传递给翻页视图的参数
        val isCanShow = mBinding.bottomCl.visibility == View.VISIBLE
        // Re-sent from bottomCl's actual visibility after setMenuView, overriding the value passed
        // above.
        mBinding.readView.setIsShoeMenu(isCanShow)

        //更新底部标签栏UI
        updateBottomTabBarUi()
    }

    internal fun showListenController(isShow: Boolean) {
        mBinding.rlListenControl.visibility = if (isShow) View.VISIBLE else View.GONE
        if (isShow) {
            mBinding.rlReadListenPlayPause.gone()
            // mutate() keeps the tint on this drawable only. Drawables from the same resource
            // share state, so without it other views would be tinted too.
            mBinding.tvListenCancel.compoundDrawables[0].mutate().setTint(ReadBookConfig.seekbarTextColor)
            mBinding.tvListenCancel.setTextColor(ReadBookConfig.seekbarTextColor)
            mBinding.tvListenCancel.isEnabled = true
            mBinding.tvListenCurPage.compoundDrawables[0].mutate().setTint(ReadBookConfig.seekbarTextColor)
            mBinding.tvListenCurPage.setTextColor(ReadBookConfig.seekbarTextColor)
            mBinding.tvListenCurPage.isEnabled = true
        }
    }

    private var mPersonIntroBottomDialog: PersonIntroBottomDialog? = null
    //显示人物介绍的dialog
    private fun showPersonIntroDialog(characterId: Int) {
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
        if (UserManager.isVip || UserManager.isSVip) {
            val key = "key_last_show_vip_tip_day"
            // The stored date is written before the tip is shown, so the tip appears at most once
            // per calendar day. Later calls that day return here.
            val lastShowTip = SpUtils.getString(key)
            val todayDate = DateUtil.getTodayDateString()
            if (lastShowTip == todayDate) //今天已经显示过了
                return
            // VIP is checked before SVIP, so a user flagged as both gets the VIP text and icon.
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
            // mHideVipTipRunnable must be assigned before this runs, or the lateinit access
            // throws.
            MainHandler.postDelay(5000, mHideVipTipRunnable)
        }
    }

    private var mToken: ListenPlayerHelper.ServiceToken? = null
    private var isReConnectionService = false

    private fun startListenBook(isFloatShow: Boolean = true) {
        // With no player instance yet, bind the service with this activity as the
        // ServiceConnection. The flag records that this bind started here; playback does not begin
        // in this call.
        if (ListenPlayerHelper.instance == null) {
            mToken = ListenPlayerHelper.bindService(this, this)
            isReConnectionService = true
        } else {
            startPlayChapter(isFloatShow)
        }
    }

    private var mLoadTimer: CountDownTimer? = null
    /**
     * 开启倒计时
     */
    private fun startListenSetTimer() {
        // Cancel any running timer first so two timers never write the same tip text.
        if (mLoadTimer != null) {
            mLoadTimer?.cancel()
            mLoadTimer = null
        }
        // 11 s countdown ticking each second. The tip shows whole seconds left, truncated, so
        // 10999 ms reads "10s". onFinish hides the tip.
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

    private fun startPlayAudio(audioUrlSrc: String) {
        if (mAudioPlayer == null) {
            mAudioPlayer = AudioPlayer()
        }
        // The listener is set on every call and replaces the one from the previous clip.
        mAudioPlayer?.setPlaybackListener(object : AudioPlayer.PlaybackListener {
            override fun onStateChanged(state: AudioPlayer.PlayerState) {
                if (state == AudioPlayer.PlayerState.COMPLETED) {
                    val playCount = mAudioPlayer!!.duration / 1000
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

    internal var mBookBean: BookBean? = null
    private var mChapterList: List<Chapter>? = null
    private var mHighLightLinePlayCount = 0
    private var mAudioPlayer: AudioPlayer? = null

    private fun startPlayChapter(isFloatShow: Boolean = true) {
        // With no chapter list, nothing plays and neither the float view nor the toast is shown.
        if (mChapterList.isNullOrEmpty()) return
        //去播放当前页
        ListenPlayerHelper.playChapter(ReadBook.durChapterIndex,
                mChapterList, mBookBean, ReadBook.durChapterPos, true)
        if (isFloatShow) ListenFloatManager.initShow(this, true)
        ToastUtil.show("即将在当前页播放","top")
    }

    private fun stopListenBook() {
        mBinding.rlReadListenPlayPause.gone()
        mBinding.rlListenControl.gone()
        // 去掉当前页的朗读高亮
        mBinding.readView.pageFactory.curPage.removePageAloudSpan()
        upContent()
    }

    private var selectChapterOffset: Int = 0
    private var selectChapterIndex: Int = 0
}
