package com.zalroro.peanut.videoAd.manager

import com.zallario.novel.R

/** 章末广告缓存 */
object ChapterEndAdManager : FeedAdPool(R.string.ad_code_chapter_end)
