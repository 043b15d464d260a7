package com.zalroro.peanut.videoAd.manager

/** 广告提示（插屏） */
open class AdTip

/** 激励信息流的广告提示 */
class FeedAdTip : AdTip()
