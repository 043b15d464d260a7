/*
 * Report payload that identifies one ad. Positional construction sets uniq_id and then ad_id; the
 * pools pass a random UUID and the code id this way.
 */
package com.zalroro.peanut.videoAd.http.bean

/**
 * 一条广告的标识，用于上报
 */
class AdBean(
    var uniq_id: String? = null,
    var ad_id: String? = null,
    var adNetworkPlatformId: String? = null,
    var adNetworkPlatformName: String? = null,
    var floor_price: String? = null,
    var adChannel: Channel? = null,
    var ecpm: String? = null,
    var adReport: AdReport? = null,
) {
    /**
     * Only one channel value exists.
     */
    enum class Channel { CHANNEL_GM }
}

/**
 * 广告展示位置等上报信息
 */
class AdReport {
    var adContentType: String? = null
    var adPosition: String? = null
    var adGroup: String? = null
    var adMaterialType: String? = null
    var bookId: Long? = null
    var chapterIndex: Int? = null
}
