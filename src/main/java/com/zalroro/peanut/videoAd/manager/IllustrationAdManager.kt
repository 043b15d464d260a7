package com.zalroro.peanut.videoAd.manager

import com.zallario.novel.R

/** 插画页广告缓存 */
object IllustrationAdManager : FeedAdPool(R.string.ad_code_illustration)
