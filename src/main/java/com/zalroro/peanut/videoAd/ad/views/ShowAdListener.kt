/*
 * Forwards a feed ad's click and exposure callbacks to both the HTTP reporter and DataAPI
 * analytics, each with the ad's adData(). The render-success and video-completed callbacks do
 * nothing.
 */
package com.zalroro.peanut.videoAd.ad.views

import com.zalroro.peanut.videoAd.ad.IFeedAd
import com.zalroro.peanut.videoAd.ad.IFeedAdListener
import com.zalroro.peanut.videoAd.http.DataAPI
import com.zalroro.peanut.videoAd.http.HTTP

class ShowAdListener(val ad: IFeedAd) : IFeedAdListener {
    override fun onAdClicked() {
        HTTP.adClick(ad.adData())
        DataAPI.adClick(ad.adData())
    }

    override fun onAdRenderSuccess(width: Float, height: Float) {
    }

    override fun onAdExposure() {
        HTTP.adExposure(ad.adData())
        DataAPI.adShow(ad.adData())
    }

    override fun onAdVideoCompleted() {
    }
}
