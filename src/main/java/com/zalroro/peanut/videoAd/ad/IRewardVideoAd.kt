/*
 * A reward video exposes its report data and whether it was skipped.
 */
package com.zalroro.peanut.videoAd.ad

import com.zalroro.peanut.videoAd.http.bean.AdBean

/**
 * 一条激励视频广告
 */
interface IRewardVideoAd {
    fun getRawAd(): AdBean

    fun hasSkipped(): Boolean
}
