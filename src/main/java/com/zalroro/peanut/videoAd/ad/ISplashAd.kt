/*
 * A loaded splash ad is shown in a container and destroyed afterward. Its listener reports the
 * load result, exposure, click and close.
 */
package com.zalroro.peanut.videoAd.ad

import android.view.ViewGroup
import com.zalroro.peanut.videoAd.http.bean.AdBean

/**
 * 一条已加载的开屏广告
 */
interface ISplashAd {
    val adData: AdBean

    fun showWith(container: ViewGroup)

    fun destroy()
}

interface ISplashAdListener {
    fun onSplashAdLoadSuccess(ad: ISplashAd)
    fun onSplashAdLoadFail(code: Int, msg: String)
    fun onSplashAdExposure(ad: ISplashAd)
    fun onSplashAdClick(ad: ISplashAd)
    fun onSplashAdClose(ad: ISplashAd)
}
