/*
 * Shares one privacy controller and a started flag for the ad SDK.
 */
package com.zalroro.peanut.videoAd.ad.csj

import com.bytedance.sdk.openadsdk.TTCustomController

/**
 * 穿山甲 SDK 的隐私控制与初始化状态
 */
object AdConfig {
    val customController = object : TTCustomController() {}

    var hasAdInitialized = false
}
