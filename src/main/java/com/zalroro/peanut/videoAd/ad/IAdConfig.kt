/*
 * Ad SDK setup contract: initialize with an app id, then query whether it succeeded.
 */
package com.zalroro.peanut.videoAd.ad

import android.content.Context

/**
 * 广告 SDK 初始化
 */
interface IAdConfig {
    fun hasInitSuccess(): Boolean

    fun adInit(context: Context, appId: String, debug: Boolean)
}
