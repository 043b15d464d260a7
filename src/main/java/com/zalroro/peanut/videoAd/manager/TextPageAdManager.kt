/*
 * Text-page pool; enable is true only while an ad is cached.
 */
package com.zalroro.peanut.videoAd.manager

import com.zallario.novel.R

/**
 * 正文插页广告：有缓存的广告时才排版广告页
 */
object TextPageAdManager : FeedAdPool(R.string.ad_code_text_page) {
    fun enable() = hasAd()
}
