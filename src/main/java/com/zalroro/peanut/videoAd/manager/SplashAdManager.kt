/*
 * Gates, loads and wraps splash ads. enable checks membership and the interval since the last
 * exposure. fetchAd loads from TTAdSdk with a timeout, and the wrapper forwards SDK interaction
 * events to the caller's listener. The last-show time is written only when an ad actually shows.
 */
package com.zalroro.peanut.videoAd.manager

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zalroro.common.http.UserManager
import com.zalroro.peanut.videoAd.ad.ISplashAd
import com.zalroro.peanut.videoAd.ad.ISplashAdListener
import com.zalroro.peanut.videoAd.ad.views.removeFromParent
import com.zalroro.peanut.videoAd.http.bean.AdBean
import java.util.UUID

/**
 * 开屏广告：两次展示至少相隔 splash_ad_show_interval 毫秒，会员不展示
 */
object SplashAdManager {
    private const val KEY_LAST_SHOW = "key_splash_ad_show_time"

    /**
     * Example: with an interval of 600,000, a last show 500,000 ms ago blocks the ad and one
     * 700,000 ms ago lets it through, unless the user is a member.
     */
    fun enable(): Boolean = !UserManager.isVip && System.currentTimeMillis() - SpUtils.getLong(KEY_LAST_SHOW) >=
            TaskConfigManager.getAppConfig().splash_ad_show_interval

    /** 等开屏广告的最长时间（毫秒） */
    fun getCountDownDuration(): Long = TaskConfigManager.getAppConfig().splash_ad_show_time

    fun fetchAd(activity: Activity, listener: ISplashAdListener) {
        val slot = AdSlot.Builder().setCodeId(activity.getString(R.string.ad_code_splash)).build()
        // The countdown duration doubles as the load timeout, passed in milliseconds as an Int.
        TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(slot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String) = listener.onSplashAdLoadFail(code, message)

            override fun onSplashAdLoad(ad: TTSplashAd) = listener.onSplashAdLoadSuccess(SplashAd(ad, slot.codeId, listener))
        }, getCountDownDuration().toInt())
    }

    private class SplashAd(val ad: TTSplashAd, codeId: String, val listener: ISplashAdListener) :
        ISplashAd, TTSplashAd.AdInteractionListener {
        override val adData = AdBean(UUID.randomUUID().toString(), codeId, adChannel = AdBean.Channel.CHANNEL_GM)

        /**
         * The interaction listener is attached here, so events flow only after showWith. The
         * container is emptied first.
         */
        override fun showWith(container: ViewGroup) {
            ad.setSplashInteractionListener(this)
            container.removeAllViews()
            container.addView(ad.splashView)
        }

        /**
         * Only detaches the splash view from its parent.
         */
        override fun destroy() = ad.splashView.removeFromParent()

        override fun onAdShow() {
            SpUtils.putLong(KEY_LAST_SHOW, System.currentTimeMillis())
            listener.onSplashAdExposure(this)
        }

        override fun onAdClicked() = listener.onSplashAdClick(this)

        /**
         * Skipping and the natural timeout both count as a close.
         */
        override fun onAdSkip() = listener.onSplashAdClose(this)

        override fun onAdTimeOver() = listener.onSplashAdClose(this)
    }
}
