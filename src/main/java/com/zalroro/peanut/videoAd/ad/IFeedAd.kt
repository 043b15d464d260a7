/*
 * A feed ad exposes its report data; its listener gets click, render, exposure and video-complete
 * events.
 */
package com.zalroro.peanut.videoAd.ad

import com.zalroro.peanut.videoAd.http.bean.AdBean

/**
 * 一条已加载的信息流广告
 */
interface IFeedAd {
    fun adData(): AdBean
}

interface IFeedAdListener {
    fun onAdClicked()
    fun onAdRenderSuccess(width: Float, height: Float)
    fun onAdExposure()
    fun onAdVideoCompleted()
}
