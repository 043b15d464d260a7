/*
 * Runs the launch screen: it gates first use behind a privacy agreement, loads app init and
 * restore data through SplashViewModel, may show a splash ad, then hands off to MainActivity.
 * Control passes from onCreate (directly or via the agreement) to trackInstallAndFetchAppInit,
 * then appInitLiveData, fetchAdClickRestore, restoreLiveData or restoreErrorLiveData,
 * startOpenSplash and handleSplashAd, which either loads an ad or jumps after a short delay.
 * MainActivity is started only in the GO_TO_MAIN_ACTIVITY handler on WeakHandler, and its
 * mHasStartMainPlay check lets the launch happen once when ad close, ad failure, the countdown
 * timeout and resume-after-click overlap. A second instance that is not the task root only routes
 * its intent and finishes.
 */
package com.zallario.novel.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.GsonUtils
import com.bytedance.ads.convert.BDConvert
import com.gyf.immersionbar.ImmersionBar
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.utils.MainHandler
import com.zallario.base.utils.SpUtils
import com.zallario.novel.AppApplication
import com.zallario.novel.R
import com.zallario.novel.app.helper.TargetActionHelper
import com.zallario.novel.app.push.PushManager
import com.zallario.novel.databinding.ActivitySplashBinding
import com.zallario.novel.ui.dialog.PrivacyAgreementDialog
import com.zallario.novel.ui.viewmodel.SplashViewModel
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.zalroro.common.bean.TargetActionBean
import com.zalroro.common.util.BookJsonUtils
import com.zalroro.common.util.DebugLog
import com.zalroro.common.util.OAIdUtils
import com.zalroro.peanut.videoAd.ad.ISplashAd
import com.zalroro.peanut.videoAd.ad.ISplashAdListener
import com.zalroro.peanut.videoAd.ad.dialog.OpenLinkBottomSheetDialog
import com.zalroro.peanut.videoAd.ad.growmore.AdConfig
import com.zalroro.peanut.videoAd.ad.OpenLinkHelper
import com.zalroro.peanut.videoAd.http.DataAPI
import com.zalroro.peanut.videoAd.http.bean.AdReport
import com.zalroro.peanut.videoAd.manager.AdManager
import com.zalroro.peanut.videoAd.manager.ChapterEndAdManager
import com.zalroro.peanut.videoAd.manager.IllustrationAdManager
import com.zalroro.peanut.videoAd.manager.SplashAdManager
import com.zalroro.peanut.videoAd.manager.TextPageAdManager

import config.AppState

import java.lang.ref.WeakReference

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 *  开屏页
 */
class SplashActivity : BaseVmActivity<ActivitySplashBinding, SplashViewModel>() {
    /**
     * Time of the last ad click from SystemClock.elapsedRealtime, with 0 meaning no click is
     * pending; onResume reads it to reschedule the jump after the user returns from the ad.
     */
    private var justClickedSplashAd: Long = 0

    /**
     * Set only when the ad loads, and destroyed and cleared by the handler when MainActivity is
     * started.
     */
    private var mSplashAd: ISplashAd? = null
    /**
     * Holds the activity through a WeakReference, so a delayed GO_TO_MAIN_ACTIVITY message does
     * not keep a finished activity in memory.
     */
    private val mWeakHandler: WeakHandler by lazy { WeakHandler(WeakReference(this@SplashActivity)) }
    /**
     * Also used in onResume as the minimum time since an ad click before the jump is rescheduled.
     */
    private val mSplashDuration: Long = 200 // 开屏页跳转延迟 200毫秒
    private var mOpenLinkDialog: OpenLinkBottomSheetDialog? = null
    /**
     * Read from the launch intent in onCreate and passed on to MainActivity.start.
     */
    private var mTargetActionBean: TargetActionBean? = null
    private var mPrivacyAgreementDialog: PrivacyAgreementDialog? = null
    /**
     * Makes handleSplashAd fetch an ad at most once for this activity instance.
     */
    private var mHasLoadedAd: Boolean = false
    /**
     * Set only in WeakHandler, so MainActivity is started once however many GO_TO_MAIN_ACTIVITY
     * messages arrive.
     */
    private var mHasStartMainPlay: Boolean = false
    private var needDisplaySplashAd = true
    private var mAdLink: String? = null

    /**
     * 需要展示性别选择诱导
     */
    private var mNeedShowSelectGender = 0
    /**
     * Guards fetchAppInit so the OAID callback and the 1000 ms fallback below together call it
     * only once.
     */
    private var mIsFetchAdClickRestore = false
    private fun trackInstallAndFetchAppInit() {

        trackAppInstall()
        if (TextUtils.isEmpty(AppState.oaId)) {
            DebugLog.print("fetchAdClickRestore", "1==${AppState.oaId}")
            // When no OAID is stored yet, the app asks for one and starts init from its callback.
            OAIdUtils.updateOadId(this@SplashActivity) {
                DebugLog.print("fetchAdClickRestore", "updateOadId==${AppState.oaId}")
                if (!mIsFetchAdClickRestore) {
                    mViewModel.fetchAppInit()
                    mIsFetchAdClickRestore = true
                }
            }
            // Fallback: if the OAID callback has not fired within 1000 ms, init starts anyway, so
            // startup does not wait on the OAID lookup.
            mWeakHandler.postDelayed({
                if (!mIsFetchAdClickRestore) {
                    mViewModel.fetchAppInit()
                    mIsFetchAdClickRestore = true
                }
            }, 1000)
        } else {
            DebugLog.print("fetchAdClickRestore", "not null==${AppState.oaId}")
            mViewModel.fetchAppInit()
            mIsFetchAdClickRestore = true
        }


    }

    /**
     * Path with no ad: closes any open-link dialog, then waits mSplashDuration (200 ms) and posts
     * the jump.
     */
    private fun handlePageJump() {
        mOpenLinkDialog?.dismiss()
        OpenLinkHelper.release()

        lifecycleScope.launch {
            delay(mSplashDuration)
            startMainActivity()
            // startMainActivity only enqueues a message, so the handler runs MainActivity.start
            // after this finish call while it still holds a reference to the activity.
            finish()
        }
    }

    private fun handleSplashAd() {
        DebugLog.log("splash handleSplashAd")
        // The launch counter is raised on every call. With a fresh install the first call stores 1
        // and the second stores 2, so an ad is first tried on the third call.
        var launchCount = SpUtils.getLong("app_launch_cnt", 0)
        launchCount++
        SpUtils.putLong("app_launch_cnt", launchCount)
        val showAgreement = SpUtils.getBoolean("SHOW_AGREMENT")
        // An ad is tried only when all of these hold: the count is at least 3, no ad has been
        // loaded yet, the agreement has been accepted, the ad manager is not in its no-ad period,
        // and splash ads are enabled. Otherwise the screen jumps with no ad.
        if (launchCount >= 3 && !mHasLoadedAd && needDisplaySplashAd && showAgreement && !AdManager.isInNoAdTime() && SplashAdManager.enable()) {

            mHasLoadedAd = true
            DebugLog.log("splash handleSplashAd fetchAd")
            DataAPI.adRequest("开屏")
            // Timeout: if the ad has not closed or failed within the countdown duration, this
            // delayed message opens MainActivity anyway.
            if (!mHasStartMainPlay) {
                mWeakHandler.removeMessages(GO_TO_MAIN_ACTIVITY)
                mWeakHandler.sendEmptyMessageDelayed(
                    GO_TO_MAIN_ACTIVITY,
                    SplashAdManager.getCountDownDuration().toLong()
                )
            }
            SplashAdManager.fetchAd(this, object : ISplashAdListener {
                override fun onSplashAdExposure(ad: ISplashAd) {
                    DebugLog.print("splash", "handleSplashAd--onSplashAdExposure")
                    val report = AdReport()
                    report.adContentType = "信息流" //广告内容类型
                    report.adPosition = "开屏"
                    ad.adData.adReport = report
                    DataAPI.adShow(ad.adData)

                    // While the ad is shown, link-open requests from OpenLinkHelper open a
                    // bottom-sheet dialog here. Returning true reports the request as handled, and
                    // the dialog is kept so the jump and onDestroy can dismiss it.
                    OpenLinkHelper.setListener { adLink, listener ->
                        mAdLink = adLink
                        val dialog = OpenLinkBottomSheetDialog(
                            this@SplashActivity, R.style.DialogTheme
                        )
                        mOpenLinkDialog = dialog
                        dialog.setData(
                            OpenLinkDialogListener(listener, dialog)
                        )
                        dialog.show()
                        return@setListener true
                    }
                }

                override fun onSplashAdClose(ad: ISplashAd) {
                    DebugLog.print("splash", "handleSplashAd--onSplashAdClose")
                    startMainActivity()
                }

                override fun onSplashAdClick(ad: ISplashAd) {
                    DebugLog.print("splash", "handleSplashAd--onSplashAdClick")
                    // The click report is sent 1000 ms later on the main handler, not at once.
                    MainHandler.postDelay(1000) {
                        DataAPI.adClick(ad.adData)
                    }
                    justClickedSplashAd = SystemClock.elapsedRealtime()
                    // Cancels the timeout so the jump does not fire while the user is on the ad's
                    // target; onResume schedules it again on return.
                    mWeakHandler.removeMessages(GO_TO_MAIN_ACTIVITY)
                }

                override fun onSplashAdLoadSuccess(ad: ISplashAd) {
                    mSplashAd = ad
                    mBinding.rlAdContainer.visibility = View.VISIBLE
                    // The ad is drawn in flAdContent inside rlAdContainer, which is shown here and
                    // was not shown before.
                    ad.showWith(mBinding.flAdContent)
                    DebugLog.print(
                        "splash",
                        "handleSplashAd--onSplashAdLoadSuccess" + SplashAdManager.getCountDownDuration()
                    )
                }

                override fun onSplashAdLoadFail(code: Int, msg: String) {
                    DebugLog.print("splash", "handleSplashAd--onSplashAdLoadFail")
                    if (DebugLog.isDebug) {
                        DebugLog.log("onSplashAdLoadFail: $code, $msg")
                    }
                    // A failed load goes straight to MainActivity, and the timeout message is
                    // replaced.
                    startMainActivity()
                }
            })
        } else {
            DebugLog.log("splash handleSplashAd startVideoActivity")
            handlePageJump()
        }
    }

    private fun initObserve() {
        // App init finishing is the trigger for the restore request; its payload is not used.
        mViewModel.appInitLiveData.observe(this) {
            mViewModel.fetchAdClickRestore()

        }
        // Restore data is persisted before startOpenSplash, so later screens can read the uid, ad
        // parameters and restored book and chapter. A null result or an error skips the saving and
        // still continues to the splash flow.
        mViewModel.restoreLiveData.observe(this@SplashActivity) {
            if (it != null) {
                SpUtils.putString("key_uid", it.user_id)
                it.validRestoreInfo?.apply {
                    SpUtils.putString("key_public_ad_params", GsonUtils.toJson(this))
                }
                AppState.userId = it.user_id
                mNeedShowSelectGender = it.need_user_gender
                it.book_info?.apply {
                    SpUtils.putString("SP_RESTORE_BOOK_INFO", BookJsonUtils.toJson(this))
                    it.chapter_info?.apply {
                        SpUtils.putString("SP_RESTORE_BOOK_CHAPTER_ID", this.id)
                    }
                }
                startOpenSplash()
                AppState.onRestoreDone()
                // Ad managers are topped up only if the ad SDK has already initialised.
                if (AdConfig.hasAdInitialized) {
                    TextPageAdManager.supplyAd()
                    IllustrationAdManager.supplyAd()
                    ChapterEndAdManager.supplyAd()
                }

                mViewModel.fetchAppConfig()
                mViewModel.getEmojiList()


                // Wrapped in try/catch so a failure in AppState cannot stop the rest of this
                // observer.
                try {
                    AppState.setSplashLoaded(true)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

            } else {
                DebugLog.print("splash", "startOpenSplash")
                startOpenSplash()
            }

        }

        mViewModel.restoreErrorLiveData.observe(this@SplashActivity) {
            DebugLog.print("splash", " error startOpenSplash")
            startOpenSplash()
        }
    }

    /**
     * 显示协议对话框
     */
    private fun showAgreementDialog() {
        // Built once and reused if the dialog is shown again.
        if (null == mPrivacyAgreementDialog) {
            mPrivacyAgreementDialog =
                PrivacyAgreementDialog(this, object : PrivacyAgreementDialog.CallBack {
                    // Accepting the agreement runs the same startup as a returning user, and first
                    // calls the application and conversion SDK setup that normally waits for
                    // consent.
                    override fun onAgree() {
                        (application as AppApplication).onPrivacyAgreed()
                        BDConvert.init(this@SplashActivity, this@SplashActivity)
                        PushManager.initRegistrationId(this@SplashActivity)
                        trackInstallAndFetchAppInit()
                    }
                })
        }

        // The dialog cannot be dismissed, so startup waits until the user agrees.
        mPrivacyAgreementDialog?.setCancelable(false)
        mPrivacyAgreementDialog?.show()
    }

    /**
     * Any delayed jump is replaced with one to run at once, so only one GO_TO_MAIN_ACTIVITY
     * message is queued.
     */
    private fun startMainActivity() {
        mWeakHandler.removeMessages(GO_TO_MAIN_ACTIVITY)
        mWeakHandler.sendEmptyMessage(GO_TO_MAIN_ACTIVITY)
    }

    private fun startOpenSplash() {
        // A false value (nothing stored yet) marks this as the first open, and the flag is then
        // saved so later launches report false.
        val isFirstOpen = SpUtils.getBoolean("SP_HAND_FIRST_OPEN")
        DebugLog.print("splash", "handleMessage--OPEN_SPLASH " + isFirstOpen)
        if (isFirstOpen == false) {
            AppState.isFirstOpenSplash = true
            AppState.isFirstOpen = true
            DebugLog.print(
                "splash",
                "handleMessage--OPEN_SPLASH is_first_open " + AppState.isFirstOpen
            )
            SpUtils.putBoolean("SP_HAND_FIRST_OPEN", true)
        } else {
            AppState.isFirstOpen = false
            AppState.isFirstOpenSplash = false
            DebugLog.print(
                "splash",
                "handleMessage--OPEN_SPLASH is_first_open " + AppState.isFirstOpen
            )
        }
        handleSplashAd()
    }

    /**
     * Errors from the analytics SDK are caught and printed, so they never block startup.
     */
    private fun trackAppInstall() {
        try {
            val properties = JSONObject()
            properties.put("DownloadChannel", AppState.getChannel())
            SensorsDataAPI.sharedInstance().trackAppInstall(properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    class WeakHandler(private var mActivity: WeakReference<SplashActivity>) :
        Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The activity may already have been collected; the message is then dropped.
            if (mActivity.get() == null) {
                return
            }
            val splashActivity: SplashActivity = mActivity.get()!!
            when (msg.what) {


                GO_TO_MAIN_ACTIVITY -> {
                    DebugLog.print(
                        "splash",
                        "handleMessage--GO_TO_PLAY_ACTIVITY " + splashActivity.mHasStartMainPlay
                    )
                    // A pending open-link dialog is closed before leaving, so it does not outlive
                    // the splash screen.
                    if (splashActivity.mOpenLinkDialog != null && splashActivity.mOpenLinkDialog?.isShowing == true) {
                        splashActivity.mOpenLinkDialog?.dismiss()
                    }
                    if (!splashActivity.mHasStartMainPlay) {
                        splashActivity.mHasStartMainPlay = true
                        MainActivity.start(
                            splashActivity,
                            splashActivity.mTargetActionBean,
                            splashActivity.mNeedShowSelectGender
                        )
                        // The ad is destroyed only after MainActivity has been started, so the
                        // handoff comes first.
                        splashActivity.mSplashAd?.apply {
                            destroy()
                            splashActivity.mSplashAd = null
                        }
                        splashActivity.finish()
                    }
                }
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra may be absent, and then the value is null and no target action is forwarded.
        mTargetActionBean = intent.getSerializableExtra(KEY_TARGET_ACTION) as TargetActionBean?
        if (!isTaskRoot) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                finish()
                return
            }
            if (Intent.ACTION_VIEW == intent.action) {
                startActivityByH5(intent)
                finish()
                return
            }
            if (mTargetActionBean != null) {
                TargetActionHelper.targetActionTurn(this, mTargetActionBean!!)
                finish()
                return
            }

            finish()
            return

        }
        mBinding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        ImmersionBar.with(this).init()
        initView()
        initObserve()
        // The agreement flag is set elsewhere; until it is, startup waits on the dialog's onAgree.
        if (!SpUtils.getBoolean("SHOW_AGREMENT")) {
            showAgreementDialog()
        } else {
            // 初始化推送
            PushManager.initRegistrationId(this)
            trackInstallAndFetchAppInit()
        }


    }

    private fun initView() {

    }


    override fun onDestroy() {

        // Releases the OpenLinkHelper listener set during ad exposure, which holds this activity.
        OpenLinkHelper.release()
        mOpenLinkDialog?.dismiss()
        super.onDestroy()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back and Home are consumed, so the user cannot leave the splash screen with them.
        return if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }


    /**
     * 启动类名通过h5传递的方式
     * @param openIntent Intent
     */
    private fun startActivityByH5(openIntent: Intent) {
        // An intent with no data, or whose type parameter is missing or not an integer, is
        // ignored. For example type=2&value=abc gives TargetActionBean(2, "abc").
        val uri = openIntent.data ?: return
        val type = uri.getQueryParameter("type")?.toIntOrNull() ?: return
        TargetActionHelper.targetActionTurn(this, TargetActionBean(type, uri.getQueryParameter("value")))
    }


    override fun onResume() {
        super.onResume()
        // After an ad click, returning more than 200 ms later schedules the jump again. Clicked at
        // 10 000 ms and resumed at 15 000 ms gives a gap of 5000, which is over 200, so the click
        // time is reset and the jump posted for 200 ms later. A resume within 200 ms of the click
        // leaves the click pending.
        if (justClickedSplashAd > 0) {
            val current = SystemClock.elapsedRealtime()
            if (current - justClickedSplashAd > mSplashDuration) {
                justClickedSplashAd = 0
                mWeakHandler.removeMessages(GO_TO_MAIN_ACTIVITY)
                mWeakHandler.sendEmptyMessageDelayed(GO_TO_MAIN_ACTIVITY, mSplashDuration)
            }
        }


    }


    companion object {
        /**
         * CLEAR_TOP with NEW_TASK means an existing splash instance on top of the task is reused,
         * and the target bean arrives in the new intent.
         */
        fun start(context: Context, bean: TargetActionBean?) {
            val intent = Intent(context, SplashActivity::class.java)
            intent.putExtra(KEY_TARGET_ACTION, bean)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }


        const val KEY_TARGET_ACTION = "key_target_action"
        /**
         * Message code for WeakHandler; all jumps to MainActivity use it.
         */
        const val GO_TO_MAIN_ACTIVITY = 3

        /**
         * 从什么页面启动的
         */
        var mAppStartFromType = "0"
    }


    /**
     * This screen reports false to the base activity's background-splash-ad check.
     */
    override fun needDisplayBackgroundSplashAd(): Boolean {
        return false
    }
}
