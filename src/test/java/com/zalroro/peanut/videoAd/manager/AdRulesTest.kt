/*
 * Tests the ad rules on the app's singletons: when no ads are shown, when a splash ad may show,
 * how a failed splash load is reported, how page spacing follows text size, and how VIP flags
 * follow the user profile. AppConfig goes through TaskConfigManager and saved times go through
 * SpUtils. @After restores the default AppConfig and clears TimeMemory.readProxy, because both
 * live in objects that outlast a single test.
 */
package com.zalroro.peanut.videoAd.manager

import android.app.Activity
import android.os.Looper
import android.view.View
import com.zallario.base.utils.SpUtils
import com.zalroro.common.bean.AppConfig
import com.zalroro.common.bean.UserBean
import com.zalroro.common.http.UserManager
import com.zalroro.common.util.TimeMemory
import com.zalroro.peanut.videoAd.ad.ISplashAd
import com.zalroro.peanut.videoAd.ad.ISplashAdListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdRulesTest {
    private val now get() = System.currentTimeMillis()

    @After
    fun reset() {
        TaskConfigManager.setAppConfig(AppConfig())
        TimeMemory.readProxy = null
    }

    @Test
    fun noAdWindows() {
        assertFalse(AdManager.isInNoAdTime())
        // 新用户时段
        TaskConfigManager.setAppConfig(AppConfig(new_user_free_ad_time = 60_000))
        // With a 60 000 ms new-user window and no older first-open time saved, the user still
        // counts as new.
        assertTrue(AdManager.isInNoAdTime())
        SpUtils.putLong("key_ad_first_open_time", now - 61_000)
        // A first open 61 000 ms ago is past the 60 000 ms window.
        assertFalse(AdManager.isInNoAdTime())
        // 奖励时段
        AdManager.addFreeAdTime(1)
        assertTrue(AdManager.isInNoAdTime())
        // An end time already in the past closes the reward window.
        SpUtils.putLong("key_free_ad_end_time", now - 1)
        assertFalse(AdManager.isInNoAdTime())
        // 刚开始读一本书
        TimeMemory.readProxy = View(Robolectric.buildActivity(Activity::class.java).get())
        TimeMemory.startWatch("1")
        assertTrue(AdManager.isInNoAdTime())
        // A start_no_ad_time of 0 turns off the window at the start of a book.
        TaskConfigManager.setAppConfig(AppConfig(start_no_ad_time = 0))
        assertFalse(AdManager.isInNoAdTime())
    }

    @Test
    fun splashEnabledByShowInterval() {
        assertTrue(SplashAdManager.enable())
        // A splash shown 1 s ago blocks another. One shown 300 001 ms ago, just over five minutes,
        // allows it again.
        SpUtils.putLong("key_splash_ad_show_time", now - 1000)
        assertFalse(SplashAdManager.enable())
        SpUtils.putLong("key_splash_ad_show_time", now - 300_001)
        assertTrue(SplashAdManager.enable())
    }

    @Test
    fun splashRequestEndsInLoadFail() {
        var failCode = 0
        val events = mutableListOf<String>()
        SplashAdManager.fetchAd(Robolectric.buildActivity(Activity::class.java).get(), object : ISplashAdListener {
            override fun onSplashAdLoadSuccess(ad: ISplashAd) { events += "success" }
            override fun onSplashAdLoadFail(code: Int, msg: String) { failCode = code }
            override fun onSplashAdExposure(ad: ISplashAd) { events += "exposure" }
            override fun onSplashAdClick(ad: ISplashAd) { events += "click" }
            override fun onSplashAdClose(ad: ISplashAd) { events += "close" }
        })
        // The load result arrives as a posted main-looper task, so the looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle()
        // 20001 is the code the TTAdNative stub posts. No success, exposure, click or close
        // callback may run.
        assertEquals(20001, failCode)
        assertEquals(listOf<String>(), events)
    }

    @Test
    fun adPageSpaceByTextSize() {
        val config = AppConfig(chapter_end_ad_interval_scope = mutableMapOf("0-20" to 5, "21-30" to 6))
        // Sample text sizes and the spacing each one maps to.
        assertEquals(listOf(1, 1, 2, 4, 3), listOf(0, 10, 15, 40, 20000).map { config.getAdPageSpace(it) })
        // The range ends are inclusive: 20 falls in "0-20" and gives 5, 21 falls in "21-30" and
        // gives 6. 31 lies in no range and gives 3.
        assertEquals(listOf(5, 6, 3), listOf(20, 21, 31).map { config.getChapterEndAdPageSpace(it) })
    }

    @Test
    fun vipFromProfile() {
        // The expiry is in seconds, one hour from now; later - 7200 is one hour ago.
        val later = now / 1000 + 3600
        fun vip(type: Int, expire: Long): Pair<Boolean, Boolean> {
            // Only the type and the expiry vary; the profile is replaced on each call.
            UserManager.upUserInfo(UserBean("", "", "", "", "1", type, expire))
            return UserManager.isVip to UserManager.isSVip
        }
        // Type 1 gives VIP without SVIP; type 2 gives both. An expired profile or type 0 gives
        // neither.
        assertEquals(true to false, vip(1, later))
        assertEquals(true to true, vip(2, later))
        assertEquals(false to false, vip(2, later - 7200))
        assertEquals(false to false, vip(0, later))
    }
}
