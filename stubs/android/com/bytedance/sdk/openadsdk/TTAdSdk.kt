/*
 * Stand-in for the ByteDance ad SDK (TTAdSdk and the loaders behind getAdManager): init keeps the
 * config, start succeeds once init has run; it has no ads to give, so every load answers "no ad".
 */
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

object TTAdSdk {
    var config: TTAdConfig? = null
        private set

    @JvmStatic
    fun init(context: Context, config: TTAdConfig) {
        this.config = config
    }

    @JvmStatic
    fun start(callback: Callback) {
        if (config == null) callback.fail(4000, "init not called") else callback.success()
    }

    @JvmStatic
    fun getAdManager(): TTAdManager = TTAdManager

    interface Callback {
        fun success()
        fun fail(code: Int, msg: String?)
    }
}

object TTAdManager {
    fun createAdNative(context: Context) = TTAdNative()
}

class TTAdNative {
    /** 没有广告：主线程回调 onError */
    fun loadSplashAd(slot: AdSlot, listener: SplashAdListener, timeout: Int) = noAd { listener.onError(it, NO_AD) }

    fun loadFeedAd(slot: AdSlot, listener: FeedAdListener) = noAd { listener.onError(it, NO_AD) }

    private fun noAd(answer: (Int) -> Unit) {
        // Posted rather than called directly, so onError runs only once the main looper is idled
        // and never inside the load call. The real SDK requests an ad from its servers instead.
        Handler(Looper.getMainLooper()).post { answer(20001) }
    }

    interface SplashAdListener {
        fun onError(code: Int, message: String)
        fun onSplashAdLoad(ad: TTSplashAd)
    }

    interface FeedAdListener {
        fun onError(code: Int, message: String)
        fun onFeedAdLoad(ads: List<TTFeedAd>)
    }

    private companion object {
        const val NO_AD = "no ad"
    }
}

class AdSlot(val codeId: String) {
    class Builder {
        private var codeId = ""
        fun setCodeId(id: String) = apply { codeId = id }
        fun build() = AdSlot(codeId)
    }
}

interface TTSplashAd {
    val splashView: View
    fun setSplashInteractionListener(listener: AdInteractionListener)

    interface AdInteractionListener {
        fun onAdShow()
        fun onAdClicked()
        fun onAdSkip()
        fun onAdTimeOver()
    }
}

interface TTFeedAd
