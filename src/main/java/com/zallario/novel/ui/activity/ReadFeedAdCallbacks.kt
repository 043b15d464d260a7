/*
 * Builds ad page callbacks for the reader's chapter-start feed ads. Each one overrides only
 * onAdFail and logs the code and message under its own tag, checkNextChapter or turningUpADPage.
 */
package com.zallario.novel.ui.activity

import com.zalroro.ad.yzz.config.AdPageCallback
import com.zalroro.common.util.DebugLog

/**
 * 章首信息流：预请求下一章广告的结果，没有广告时只记日志
 */
fun checkNextChapterCallback(activity: ReadActivity) = object : AdPageCallback {
    override fun onAdFail(code: Int, msg: String) = DebugLog.log("checkNextChapter", "$code $msg")
}

/**
 * 章首信息流：翻到章首时请求展示的结果，没有广告时只记日志
 */
fun turningUpAdCallback(activity: ReadActivity) = object : AdPageCallback {
    override fun onAdFail(code: Int, msg: String) = DebugLog.log("turningUpADPage", "$code $msg")
}
