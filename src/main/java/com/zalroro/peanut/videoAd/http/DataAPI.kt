/*
 * Turns ad lifecycle events into analytics events. Most methods build a property object from an
 * AdBean with dataJSON, add event-specific fields and send it through sendAdEvent to the
 * SensorsDataAPI singleton. The tip methods call SensorsDataAPI directly, track goes through
 * EventApi instead, and httpAdClick and httpAdShow only forward to HTTP. Methods that take a
 * nullable ad usually send nothing for null; rewardVideoError still sends. The object holds no
 * state of its own.
 */
package com.zalroro.peanut.videoAd.http

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.zalroro.common.events.EventApi
import com.zalroro.common.util.DebugLog
import com.zalroro.common.util.assertNoError
import com.zalroro.common.util.truncate
import com.zalroro.peanut.videoAd.ad.IFeedAd
import com.zalroro.peanut.videoAd.ad.IRewardVideoAd
import com.zalroro.peanut.videoAd.http.bean.AdBean
import com.zalroro.peanut.videoAd.manager.AdTip
import com.zalroro.peanut.videoAd.manager.FeedAdTip

import kotlin.random.Random

import org.json.JSONObject

object DataAPI {

    fun splashAdRenderFail(ad: AdBean?, code: String?, errMsg: String?) {
        if (ad == null) return
        val data = dataJSON(ad)
        // Code and message are stored with toString, so a null code or message is sent as the text
        // "null".
        data.put("error_code", code.toString())
        data.put("error_msg", errMsg.toString())
        sendAdEvent("splashAdRenderFailed", data)
    }

    fun splashAdLoadSuccess(ad: AdBean) {
        sendAdEvent("splashAdLoadSucceed", dataJSON(ad))
    }

    fun splashAdClick(ad: AdBean?, link :String? = null) {
        if (ad == null) return
        val data = dataJSON(ad)
        // ad_link is added only when a link is passed; it defaults to null.
        if (link != null) {
            data.put("ad_link", link)
        }
        sendAdEvent("splashAdClick", data)
    }

    fun splashAdShow(ad: AdBean?) {
        if (ad == null) return
        sendAdEvent("splashAdShow", dataJSON(ad))
    }

    /**
     * 展示广告
     */
    fun adShow(bean: AdBean) {
        // createDataJson only delegates to dataJSON, so these events carry the same ad fields as
        // the splash and interstitial events.
        sendAdEvent("adShow", createDataJson(bean))
    }

    /**
     * 点击广告
     */
    fun adClick(bean: AdBean, link : String? = null) {
        val data = createDataJson(bean)
        if (link != null) {
            data.put("ad_link", link)
        }
        sendAdEvent("adClick", data)
    }

    fun httpAdClick(bean: AdBean?) {
        // Passes the bean on to HTTP without a null check.
        HTTP.adClick(bean)
    }

    fun httpAdShow(bean: AdBean?) {
        HTTP.adExposure(bean)
    }

    fun adRequest(adPosition: String, bookId: Long? = null, chapterIndex: Int? = null) {
        // The draw happens on each call, so adRequest events reflect only about a tenth of the
        // actual requests.
        if (Random.nextInt(0, 10) != 5) { // 1/10
            return
        }
        val data = JSONObject()

        // bookId and chapterIndex are added only when given. No ad fields are included here
        // because there is no AdBean.
        bookId?.let {
            data.put("bookId", bookId)
        }

        chapterIndex?.let {
            data.put("chapterIndex", chapterIndex)
        }

        data.put("adPosition", adPosition)
        sendAdEvent("adRequest", data)
    }

    /**
     * 广告加载失败
     */
    fun adLoadFailed(ad: AdBean, code: Int, msg: String) {
        val data = dataJSON(ad)
        // error_code is stored as a number here, while splashAdRenderFail and rewardVideoError
        // store it as a string.
        data.put("error_code", code)
        data.put("error_msg", msg)
        sendAdEvent("adLoadFailed", data)
    }

    fun interstitialAdShow(ad: AdBean?) {
        if (ad == null) return
        sendAdEvent("VideoInterstitialAdShow", dataJSON(ad))
    }

    /**
     * 点击广告
     */
    fun interstitialAdClick(ad: AdBean?) {
        if (ad == null) return
        sendAdEvent("VideoInterstitialAdClick", dataJSON(ad))
    }

    /**
     * 播放完成
     */
    fun interstitialAdCompletePlay(ad: AdBean?) {
        if (ad == null) return
        sendAdEvent("VideoInterstitialAdCompletePlay", dataJSON(ad))
    }

    /**
     * 完成广告
     */
    fun interstitialAdCompleteReward(ad: AdBean?, completePlay: Boolean, rewardMinutes: Long) {
        if (ad == null) return
        val data = dataJSON(ad)
        // completePlay selects one of two fixed labels for the same key.
        if (completePlay) {
            data.put("video_ad_play_complete", "播放完成")
        } else {
            data.put("video_ad_play_complete", "跳过")
        }
        // Integer division: a rewardMinutes of 150 sends 2, and 59 sends 0.
        data.put("free_ad_minutes", rewardMinutes / 60)
        sendAdEvent("VideoInterstitialAdReward", data)
    }

    /**
     * 插屏跳过
     */
    fun interstitialAdSkip(ad: AdBean?) {
        if (ad == null) return
        sendAdEvent("VideoInterstitialAdSkip", dataJSON(ad))
    }

    /**
     * 激励视频出错
     */
    fun rewardVideoError(ad: AdBean?, code: Int, msg: String) {
        // Unlike the other nullable-ad methods, a null ad still sends the event, carrying only the
        // error fields.
        val data = if (ad != null) dataJSON(ad) else JSONObject()
        data.put("error_code", code.toString())
        data.put("error_msg", msg)
        sendAdEvent("VideoRewardVideoError", data)
    }

    /**
     * 激励视频展示
     */
    fun rewardVideoShow(ad: IRewardVideoAd) {
        sendAdEvent("VideoRewardVideoShow", dataJSON(ad.getRawAd()))
    }

    /**
     * 激励视频关闭
     */
    fun rewardVideoClose(ad: IRewardVideoAd) {
        val data = dataJSON(ad.getRawAd())
        // The skip state is sent as the string "1" or "0", not as a boolean.
        data.put("has_skip", if (ad.hasSkipped()) "1" else "0")
        sendAdEvent("VideoRewardVideoClose", data)
    }

    /**
     * 激励视频奖励
     */
    fun rewardVideoReward(ad: IRewardVideoAd) {
        sendAdEvent("VideoRewardVideoReward", dataJSON(ad.getRawAd()))
    }

    fun adSDKPageShow(floor_price: String) {
        sendAdEvent("adSDKPageShow", JSONObject().apply {
            put("sdk_floor_price", floor_price)
        })
    }

    fun sendFeedBack(content: String?) {
        try {
            // Failures go to assertNoError instead of being thrown. Null content reaches truncate as
            // the text "null".
            track("VideoFeedBackClick", mapOf("contentString" to truncate(content.toString(), 50)))
        } catch (e: Exception) {
            assertNoError(e)
        }
    }

    fun feedAdFetchSuccess(bean: IFeedAd) {
        sendAdEvent("VideoFeedAdFetchSuccess", createDataJson(bean.adData()))
    }

    fun feedAdFetchFail() {
        // Sent with an empty property object, since no ad is available on failure.
        sendAdEvent("VideoFeedAdFetchFail", JSONObject())
    }

    fun adTipHide(tip: AdTip?) {
        if (tip == null) return
        val data = JSONObject()
        // FeedAdTip gets one label; every other AdTip subtype gets the other label.
        if (tip is FeedAdTip) {
            data.put("tip_type", "激励信息流")
        } else {
            data.put("tip_type", "插屏")
        }
        // This calls SensorsDataAPI directly, the same call that sendAdEvent wraps.
        SensorsDataAPI.sharedInstance().track("VideoAdTipHide", data)
    }

    fun adTipShow(tip: AdTip?) {
        if (tip == null) return
        val data = JSONObject()
        if (tip is FeedAdTip) {
            data.put("tip_type", "激励信息流")
        } else {
            data.put("tip_type", "插屏")
        }
        SensorsDataAPI.sharedInstance().track("VideoAdTipShow", data)
    }

    fun track(event: String, data: Map<String, String>) {
        // Unlike sendAdEvent, this reports through EventApi with a string map and also logs the
        // event name through DebugLog.e.
        EventApi.track(event, data)
        DebugLog.e(event)
    }

    fun track(event: String) {
        EventApi.track(event)
        DebugLog.e(event)
    }

    private fun sendAdEvent(event: String, data: JSONObject) {
        // This is the single sink for every event here that is not a tip or a track call.
        SensorsDataAPI.sharedInstance().track(event, data)
    }

    private fun createDataJson(bean: AdBean) : JSONObject {
        return dataJSON(bean)
    }

    private fun dataJSON(bean: AdBean): JSONObject {
        val adData = JSONObject()
        bean.let { ad ->
            adData.put("ad_uniq_id", ad.uniq_id.toString())
            // Every value except ad_ecpm and adMaterialType is stored through toString, so those
            // properties are sent as strings.
            adData.put("ad_slotId", ad.ad_id.toString())
            if (ad.adChannel == AdBean.Channel.CHANNEL_GM) {
                // JSONObject.put replaces the existing key. For CHANNEL_GM, ad_slotId ends up as
                // adNetworkPlatformId and ad_id moves to ad_grow_adNetworkPlatformId. On other
                // channels, both keys hold ad_id.
                adData.put("ad_slotId", ad.adNetworkPlatformId.toString())
                adData.put("ad_grow_adNetworkPlatformId", ad.ad_id.toString())
            } else {
                adData.put("ad_grow_adNetworkPlatformId", ad.ad_id.toString())
            }
            adData.put("ad_channel", ad.adChannel.toString())
            adData.put("ad_grow_adNetworkPlatformName", ad.adNetworkPlatformName.toString())
            adData.put("floor_price", ad.floor_price.toString())
            // ad_ecpm is left out when ecpm is null, and is stored with its own type when present.
            ad.ecpm?.let {
                adData.put("ad_ecpm", it)
            }
            ad.adReport?.let { ext ->
                ext.bookId?.let { adData.put("bookId", ext.bookId.toString()) }
                ext.chapterIndex?.let { adData.put("chapterIndex", ext.chapterIndex.toString()) }
                adData.put("adPosition", ext.adPosition.toString())
                adData.put("adGroup", ext.adGroup.toString())
                adData.put("adContentType", ext.adContentType.toString())
                adData.put("adMaterialType", ext.adMaterialType)
            }
        }
        return adData
    }
}
