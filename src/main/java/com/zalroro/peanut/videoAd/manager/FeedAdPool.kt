/*
 * Caches loaded feed ads for one code-id resource; subclasses bind pools to specific ad slots.
 * supplyAd requests a batch from TTAdSdk only when the SDK is ready, no load is in flight, and the
 * cache holds fewer than size ads.
 */
package com.zalroro.peanut.videoAd.manager

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.zallario.base.base.BaseApplication
import com.zalroro.peanut.videoAd.ad.IFeedAd
import com.zalroro.peanut.videoAd.ad.growmore.AdConfig
import com.zalroro.peanut.videoAd.http.DataAPI
import com.zalroro.peanut.videoAd.http.bean.AdBean
import java.util.UUID

/**
 * 信息流广告缓存：SDK 初始化成功后，supplyAd 把缓存补到 size 条
 */
open class FeedAdPool(private val codeIdRes: Int, private val size: Int = 2) {
    protected val ads = ArrayDeque<IFeedAd>()
    /**
     * Guards against overlapping requests; it is cleared on both success and error.
     */
    private var loading = false

    fun supplyAd() {
        if (!AdConfig.hasInitSuccess() || loading || ads.size >= size) return
        loading = true
        val context = BaseApplication.context
        val codeId = context.getString(codeIdRes)
        val slot = AdSlot.Builder().setCodeId(codeId).build()
        TTAdSdk.getAdManager().createAdNative(context).loadFeedAd(slot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String) {
                loading = false
                DataAPI.feedAdFetchFail()
            }

            override fun onFeedAdLoad(ads: List<TTFeedAd>) {
                loading = false
                ads.forEach {
                    val ad = GmFeedAd(it, codeId)
                    this@FeedAdPool.ads.addLast(ad)
                    DataAPI.feedAdFetchSuccess(ad)
                }
            }
        })
    }

    fun hasAd() = ads.isNotEmpty()

    private class GmFeedAd(val ad: TTFeedAd, codeId: String) : IFeedAd {
        // Each ad gets a random UUID as uniq_id and the code id as ad_id.
        private val data = AdBean(UUID.randomUUID().toString(), codeId, adChannel = AdBean.Channel.CHANNEL_GM)

        override fun adData() = data
    }
}
