package com.zallario.novel.ui.activity

import android.annotation.SuppressLint
import android.content.ServiceConnection
import android.text.TextUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import androidx.core.view.isVisible
import app.AppState
import audio.AudioLoadCallback
import com.blankj.utilcode.util.d1_2
import com.google.gson.reflect.TypeToken
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.utils.ActivityStackManager
import com.zallario.base.utils.DateUtil
import com.zallario.base.utils.MainHandler
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zallario.novel.app.listener.player.ListenPlayerHelper
import com.zallario.novel.databinding.ActivityReadBinding
import com.zallario.novel.ui.adapter.ChapterListAdapter
import com.zallario.novel.ui.dialog.NotificationPermissionSettingDialog
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.tencent.mmkv.MMKV
import com.zalroro.common.util.DebugLog
import com.zalroro.common.util.NotificationUtils
import com.zalroro.common.util.TimeMemory
import com.zalroro.peanut.videoAd.manager.TaskConfigManager
import com.cydetra.novel.reader.application.getAppViewModel
import com.cydetra.novel.reader.bean.Chapter
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.ext.GSON
import com.cydetra.novel.reader.ext.gone
import com.cydetra.novel.reader.ext.visible
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.PageView
import com.cydetra.novel.reader.page.ReadView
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
    companion object {
        private const val TARGET_KEY = "dayStyleKey"
        private const val NIGHT_STYLE = "night"
        private const val YELLOW_STYLE = "yellow"
    }

    // 变量集中管理区域
    private var mChapterList: List<Chapter>? = null
    private var mIsSettingNotification: Boolean = false
    private var mIsShowListenController: Boolean = false
    private var mNotificationPermissionSettingDialog: NotificationPermissionSettingDialog? = null
    private var isSelectChapter = true
    private val mChapterAdapter by lazy { ChapterListAdapter() }
    private var isFirstShowBottomPauseBtn = true
    private val mTopInAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.anim_readbook_top_in) }
    private val mTopOutAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.anim_readbook_top_out) }
    private val mBottomInAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.anim_readbook_bottom_in) }
    private val mBottomOutAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.anim_readbook_bottom_out) }
    /**
     * 200 ms fade used when the chapter background is shown. mAlphaOut below is its reverse.
     */
    private val mAlpha: Animation by lazy { AlphaAnimation(0.0F, 1.0F).apply { duration = 200L } }
    private val mAlphaOut: Animation by lazy { AlphaAnimation(1.0F, 0.0F).apply { duration = 200L } }

    // 缩小播放/暂停按钮背景，动画结束后由监听器隐藏
    private var hidePauseBgRunnable: Runnable = Runnable {
        // Shrinks from full size to 20% around the view's centre over 100 ms.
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
     * Prompts at most a configured number of times in total and at most twice per calendar day. It
     * never prompts on first open or when notifications are already enabled.
     */
    private fun checkNotificationPermission() {
        val isFirstOpen = AppState.isFirstOpen
        if (isFirstOpen) {
            DebugLog.log("checkNotificationPermission", "is_first_open")
            return
        }

        val isEnable = NotificationUtils.isNotificationEnabled(this)
        if (isEnable) {
            DebugLog.log("checkNotificationPermission", "isEnable")
            return
        }

        val sp = SpUtils
        var totalShowTimes = sp.getInt("key_total_show_notification_times")
        if (totalShowTimes >= TaskConfigManager.appConfig.notification_show_times_total) {
            DebugLog.log("checkNotificationPermission", "totalShowTimes>5")
            return
        }

        val lastShowDate = sp.getString("key_last_show_notification_date")
        val currDate = DateUtil.getTodayDateString()
        DebugLog.log("checkNotificationPermission", "TimeMemory.watchTimeSession ${TimeMemory.watchTimeSession}")
        var todayShowTimes = sp.getInt("key_today_show_notification_times")
        if (lastShowDate == currDate) {
            // 今天已经弹出过了
            if (todayShowTimes >= 2) {
                DebugLog.log("checkNotificationPermission", "todayShowTimes>2")
                return
            } else {
                // 时长判断
                if (TimeMemory.watchTimeSession < TaskConfigManager.appConfig.notification_first_show_read_time * 60 + TaskConfigManager.appConfig.notification_second_show_read_time * 60) {
                    DebugLog.log("checkNotificationPermission", "not duration 40 min")
                    return
                }
            }
        } else {
            // 时长判断
            if (TimeMemory.watchTimeSession < TaskConfigManager.appConfig.notification_first_show_read_time * 60) {
                DebugLog.log("checkNotificationPermission", "not duration 5 min")
                return
            }
        }

        DebugLog.log("checkNotificationPermission", "show")
        mNotificationPermissionSettingDialog = NotificationPermissionSettingDialog(this, object : NotificationPermissionSettingDialog.Callback {
            override fun goSetting() {
                // The flag records that the user went to system settings from this dialog.
                mIsSettingNotification = true

                //去通知页
                NotificationUtils.openNotificationSetting(this@ReadActivity)
            }

            override fun close() {

            }

        })

        mNotificationPermissionSettingDialog?.show()
        // Counters and the date are written only after the dialog is shown, so every early return
        // leaves them untouched.
        sp.putString("key_last_show_notification_date", currDate)


        todayShowTimes += 1
        sp.putInt("key_today_show_notification_times", todayShowTimes)

        totalShowTimes += 1
        sp.putInt("key_total_show_notification_times", totalShowTimes)
    }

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
                // mutate() gives this view its own drawable state, so the tint does not spread to
                // other users of the same drawable resource.
                mBinding.ivListenPlayStatus.drawable.mutate().apply {
                    this.setTint(ReadBookConfig.seekbarTextColor)
                }
                mBinding.tvListenPlayStatus.setTextColor(ReadBookConfig.seekbarTextColor)
            }

            // The auto-hide is scheduled only the first time the control appears while audio is
            // playing.
            if (isFirstShowBottomPauseBtn && ListenPlayerHelper.isPlaying()) {
                isFirstShowBottomPauseBtn = false
                MainHandler.run {
                    // Removing before posting keeps a single pending hide, 5 seconds after the
                    // latest post.
                    remove(hidePauseBgRunnable)
                    postDelay(5 * 1000L, hidePauseBgRunnable)
                }
            }
        }
    }

    private fun hasReadActivity(): Boolean {
        val allActivities = ActivityStackManager.getAllActivity()
        for (activity in allActivities) {
            // Exact class match, so subclasses of ReadActivity are not counted.
            if (activity.javaClass == ReadActivity::class.java) {
                return true
            }
        }

        return false
    }

    private class HidePauseBgRunnableListener(private val activity: ReadActivity) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {  }

        /**
         * The background is hidden only after the shrink finishes, so the animation stays visible.
         */
        override fun onAnimationEnd(animation: Animation?) {
            activity.mBinding.vPlayPauseBg.gone()
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initChapterList() {
        mBinding.tvNovelName.text = "目录"
        // Finished books show the chapter count. Otherwise the name of the last chapter is shown,
        // and last() throws on an empty list.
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

    private fun initThemeBg() {
        val themeName = ReadBook.themeName

        // A theme set on ReadBook takes precedence. The configured theme is applied only if it
        // appears in the app's theme list.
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

    private fun toggleChapterPanel(activity: ReadActivity, v: View) {
        activity.hideSelectChapterTip()

        // 如果在读者设置，就先隐藏读者设置
        if (activity.mBinding.readSettingView.isVisible) {
            activity.mBinding.readSettingView.visibility = View.GONE
        }
        // Each animation is chosen from the visibility before it is flipped, so an open panel
        // plays its out animation and a closed one plays its in animation.
        activity.mBinding.barView.startAnimation(if (activity.mBinding.barView.isVisible) activity.mTopOutAnim else activity.mTopInAnim)
        // The top bar follows the chapter panel's state before the toggle: it stays visible when
        // the panel is closing and is hidden when the panel opens. This line must run before
        // chapterFl's visibility changes.
        activity.mBinding.barView.visibility = if (activity.mBinding.chapterFl.isVisible) View.VISIBLE else View.GONE
        activity.mBinding.chapterFl.startAnimation(if (activity.mBinding.chapterFl.isVisible) activity.mBottomOutAnim else activity.mBottomInAnim)
        activity.mBinding.chapterFl.visibility = if (activity.mBinding.chapterFl.isVisible) View.GONE else View.VISIBLE
        activity.mBinding.chapterBg.startAnimation(if (activity.mBinding.chapterBg.isVisible) activity.mAlphaOut else activity.mAlpha)
        activity.mBinding.chapterBg.visibility = if (activity.mBinding.chapterBg.isVisible) View.GONE else View.VISIBLE

        activity.updateDirectoryUI()
        activity.updateBottomTabBarUi()
    }

    private fun selectChapterTab(activity: ReadActivity, v: View) {
        activity.isSelectChapter = true
        activity.updateDirectoryUI()
    }

    private fun deselectChapterTab(activity: ReadActivity, v: View) {
        activity.isSelectChapter = false
        activity.updateDirectoryUI()
    }

    private fun toggleNightMode(activity: ReadActivity, it: View) {
        activity.hideSelectChapterTip()

        if (ReadBookConfig.themeName == NIGHT_STYLE) {
            // The saved day-style config is kept as JSON under TARGET_KEY. If nothing is saved,
            // the yellow style is used.
            val resultTemp = MMKV.defaultMMKV().decodeString(TARGET_KEY)
            if (!TextUtils.isEmpty(resultTemp)) {
                val dayStyleConfig = try {
                    GSON.fromJson<ReadBookConfig.Config?>(resultTemp, object : TypeToken<ReadBookConfig.Config>() {}.type)
                }catch (e: Throwable) {
                    // A config that cannot be parsed becomes null, and the theme stays unchanged.
                    null
                }
                if (dayStyleConfig != null) {
                    val dayTheme = getAppViewModel().themeBeanList
                        .firstOrNull { d1_2.a(it?.themeName, dayStyleConfig.themeName) }
                    activity.switchBg(dayTheme!!.themeName)
                }
            } else {
                activity.switchBg(YELLOW_STYLE)
            }

            com.blankj.utilcode.util.f_2.L(activity, true)
        } else {
            activity.switchBg(NIGHT_STYLE)
            com.blankj.utilcode.util.f_2.L(activity, false)
        }
    }
}
