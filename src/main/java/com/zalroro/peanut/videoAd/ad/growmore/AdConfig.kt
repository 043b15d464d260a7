/*
 * Initializes and starts the mediated ad SDK, then asks the text-page, illustration and
 * chapter-end ad managers to refill their ad caches. Two flags track progress: hasAdInitialized
 * records that initialization was attempted, and hasInitSuccess records that the start callback
 * reported success. The callback also marks the csj AdConfig as initialized and refills the caches
 * again on the UI thread.
 */
package com.zalroro.peanut.videoAd.ad.growmore

import android.content.Context
import com.blankj.utilcode.util.ThreadUtils
import com.zalroro.common.util.DebugLog
import com.zalroro.peanut.videoAd.ad.IAdConfig
import com.zalroro.peanut.videoAd.ad.Utils
import com.zalroro.peanut.videoAd.manager.ChapterEndAdManager
import com.zalroro.peanut.videoAd.manager.IllustrationAdManager
import com.zalroro.peanut.videoAd.manager.TextPageAdManager

object AdConfig : IAdConfig {
    var hasAdInitialized = false

    var hasInitSuccess = false

    override fun hasInitSuccess(): Boolean {
        return hasInitSuccess
    }

    override fun adInit(context: Context, appId: String, debug: Boolean) {
        // Returns early only when both flags are true, so after a failed start a later call runs
        // initialization again.
        if (hasAdInitialized && hasInitSuccess) {
            return
        }
        hasAdInitialized = true

        if (DebugLog.isDebug) {
            DebugLog.log("gro more init start: [$appId]")
        }

        com.bytedance.sdk.openadsdk.TTAdSdk.init(
            context,
            com.bytedance.sdk.openadsdk.TTAdConfig.Builder()
                .appId(appId)
                .appName(Utils.getAppName(context))
                .debug(debug)
                // 允许模块控制标题栏主题配色
                .titleBarTheme(-1)
                .allowShowNotify(true)
                .customController(com.zalroro.peanut.videoAd.ad.csj.AdConfig.customController)
                .keywords("")
                .directDownloadNetworkType(1, 2, 3, 5, 6, 4)
                .allowShowNotify(false)
                .supportMultiProcess(false)
                .useMediation(true)
                .build()
        )

        com.bytedance.sdk.openadsdk.TTAdSdk.start(object :
            com.bytedance.sdk.openadsdk.TTAdSdk.Callback {
            override fun success() {
                if (DebugLog.isDebug) {
                    DebugLog.log("gro more init success: [$appId]")
                }
                hasInitSuccess = true
                // The csj AdConfig flag is set only here, on success, not when initialization
                // starts.
                com.zalroro.peanut.videoAd.ad.csj.AdConfig.hasAdInitialized = true
                // Refill the ad caches on the main thread once the SDK is ready
                ThreadUtils.runOnUiThread {
                    TextPageAdManager.supplyAd()
                    IllustrationAdManager.supplyAd()
                    ChapterEndAdManager.supplyAd()
                }
            }

            // Only logs the failure, and hasInitSuccess stays false, so the next adInit call
            // retries.
            override fun fail(code: Int, msg: String?) {
                if (DebugLog.isDebug) {
                    DebugLog.log("gro more fail: $appId, $code, $msg")
                }
            }
        })
        if (DebugLog.isDebug) {
            DebugLog.log("adConfig GroMore adInit finish")
        }
        // Runs right after start is called, without waiting for its callback, so the managers may
        // request ads before the SDK is ready; success requests them again.
        TextPageAdManager.supplyAd()
        IllustrationAdManager.supplyAd()
        ChapterEndAdManager.supplyAd()
    }
}
