/*
 * Stand-in for the reader's chapter-head feed-ad SDK (AdInitialize, PageOptions, the callbacks):
 * it has no ads, so every request answers "no ad" on its callback.
 */
package com.zalroro.ad.yzz.config

import android.app.Activity

class AdInitialize private constructor() {
    fun checkNextChapter(activity: Activity, options: PageOptions, callback: AdPageCallback) =
        callback.onAdFail(NO_AD, "no ad")

    fun turningUpADPage(activity: Activity, options: PageOptions, callback: AdPageCallback) =
        callback.onAdFail(NO_AD, "no ad")

    companion object {
        private const val NO_AD = 1001
        private val instance = AdInitialize()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** 请求结果 */
interface AdPageCallback {
    fun onAdFail(code: Int, msg: String)
}

/** 竞价结果（ecpm） */
fun interface AdBidCallback {
    fun onBid(ecpm: String?)
}

/** 一次请求的选项 */
class PageOptions private constructor(val values: Map<String, Any?>) {
    class Builder {
        private val values = mutableMapOf<String, Any?>()
        private fun put(key: String, value: Any?) = apply { values[key] = value }

        fun gender(v: Int) = put("gender", v)
        fun bgType(v: Int) = put("bgType", v)
        fun isInNoAdTime(v: Int) = put("isInNoAdTime", v)
        fun isActiveCall(v: Int) = put("isActiveCall", v)
        fun isDarkMode(v: Int) = put("isDarkMode", v)
        fun bookId(v: String) = put("bookId", v)
        fun chapterNo(v: Int) = put("chapterNo", v)
        fun chapterMaxNo(v: Int) = put("chapterMaxNo", v)
        fun bidCallback(v: AdBidCallback) = put("bidCallback", v)
        fun bid(v: String) = put("bid", v)
        fun setMembershipCallback(v: () -> Unit) = put("membershipCallback", v)
        fun build() = PageOptions(values.toMap())
    }
}
