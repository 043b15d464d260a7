/*
 * Decides ad-free periods from three things: a persisted first-open time, a persisted reward end
 * time, and reading progress in the current book.
 */
package com.zalroro.peanut.videoAd.manager

import com.zallario.base.utils.SpUtils
import com.zalroro.common.util.TimeMemory

/**
 * 免广告时段（会员由调用方另判）
 */
object AdManager {
    private const val KEY_FIRST_OPEN = "key_ad_first_open_time"
    private const val KEY_FREE_AD_END = "key_free_ad_end_time"

    /**
     * 新用户免广告时长（new_user_free_ad_time，毫秒）内、奖励的免广告时段内、
     * 或一本书刚开始读的 start_no_ad_time 秒内，不出广告
     */
    fun isInNoAdTime(): Boolean {
        val config = TaskConfigManager.getAppConfig()
        val now = System.currentTimeMillis()
        // The first call ever stores now, so the new-user window counts from that call.
        val firstOpen = SpUtils.getLong(KEY_FIRST_OPEN).takeIf { it > 0 }
            ?: now.also { SpUtils.putLong(KEY_FIRST_OPEN, it) }
        return now - firstOpen < config.new_user_free_ad_time
                || now < SpUtils.getLong(KEY_FREE_AD_END)
                || (TimeMemory.readProxy != null && TimeMemory.currentBookWatchTime < config.start_no_ad_time)
    }

    /**
     * 奖励免广告时长（分钟，如看完激励视频得 rewardvideo_free_ad_time），接在尚未结束的时段之后
     */
    fun addFreeAdTime(minutes: Int) {
        // Example: now is 1,000,000 and the stored end is 1,300,000; adding 5 minutes stores
        // 1,600,000. An end that has already passed restarts from now.
        val end = maxOf(System.currentTimeMillis(), SpUtils.getLong(KEY_FREE_AD_END))
        SpUtils.putLong(KEY_FREE_AD_END, end + minutes * 60_000L)
    }
}
