package com.zallario.novel

import android.content.Intent
import android.os.Looper
import android.view.View
import com.zallario.base.utils.SpUtils
import com.zallario.novel.app.helper.TargetActionHelper
import com.zallario.novel.testutil.TestServer
import com.zallario.novel.testutil.waitFor
import com.zallario.novel.ui.activity.MainActivity
import com.zallario.novel.ui.activity.ReadActivity
import com.zallario.novel.ui.activity.SplashActivity
import com.zallario.novel.ui.dialog.GenderSelectBottomDialog
import com.zallario.novel.ui.dialog.PrivacyAgreementDialog
import com.zallario.novel.ui.dialog.ThemeSelectBottomDialog
import com.zallario.novel.ui.fragment.StoreTabFragment
import com.zalroro.common.bean.AppConfig
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.TargetActionBean
import com.zalroro.peanut.videoAd.manager.TaskConfigManager
import config.AppState
import eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The start: splash, privacy agreement and main screen, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val server = TestServer.use()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun clearConfig() = TaskConfigManager.setAppConfig(AppConfig())

    @After
    fun clearDevice() {
        AppState.oaId = null
    }

    /** Runs the main looper (moving its clock when [clock]) until the app starts an activity. */
    private fun started(clock: Boolean = true): Intent {
        var next: Intent? = null
        val end = System.currentTimeMillis() + 10_000
        while (next == null) {
            check(System.currentTimeMillis() < end) { "nothing started" }
            if (clock) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) else shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            next = shadowOf(app).nextStartedActivity
        }
        return next
    }

    private fun splash(clock: Boolean = true): Intent {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return started(clock).also { assertEquals(MainActivity::class.java.name, it.component!!.className) }
    }

    private fun main(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    @Test
    fun firstLaunchAgreesChoosesGenderThenLaterLaunchesSkipDialogAndAskForAd() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val agreement = ShadowDialog.getLatestDialog()
        assertTrue(agreement is PrivacyAgreementDialog && agreement.isShowing)
        agreement.findViewById<View>(R.id.tv_agree).performClick()
        val main = main(started())
        val uid = SpUtils.getString("key_uid")
        assertTrue(uid.isNotEmpty())
        assertNotNull(TaskConfigManager.getAppConfig().theme_list)
        assertEquals(0, main.mBinding.cvContentView.currentItem)
        assertTrue(main.supportFragmentManager.fragments.any { it is StoreTabFragment })

        // a new user: the restore answer asks for the gender, then the themes; the choice reaches the server
        (ShadowDialog.getLatestDialog() as GenderSelectBottomDialog).findViewById<View>(R.id.tv_girl).performClick()
        (ShadowDialog.getLatestDialog() as ThemeSelectBottomDialog).findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { server.gender(uid) == 2 }

        // later launches: no dialog; from the third the ad SDK is asked and its "no ad" moves on at once
        splash()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is PrivacyAgreementDialog })
        splash(clock = false)
    }

    @Test
    fun restoredBookOpensInReader() {
        AppState.oaId = "device-7"
        server.recordAdClick("device-7", "2002", "200202")
        SpUtils.putBoolean("SHOW_AGREMENT", true)
        main(splash())
        val read = shadowOf(app).nextStartedActivity
        assertEquals(ReadActivity::class.java.name, read.component!!.className)
        assertEquals("2002", read.extras!!.getParcelable<BookBean>("key_book_bean")!!.id)
        assertEquals("200202", read.extras!!.getString("key_chapter_id"))
    }

    @Test
    fun tabsSwitchFromBarAndEvent() {
        val main = main()
        val pager = main.mBinding.cvContentView
        for (i in 3 downTo 0) {
            main.mBinding.bottomView.getChildAt(i).performClick()
            assertEquals(i, pager.currentItem)
        }
        EventBus.with<Int>("main_change_tab_event").post(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun targetActionOpensBookOrTab() {
        val book = TargetActionBean(TargetActionHelper.TYPE_BOOK, "1002")
        val ctl = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("key_target_action", book)).setup()
        assertEquals("1002", started().extras!!.getParcelable<BookBean>("key_book_bean")!!.id)
        TargetActionHelper.targetActionTurn(ctl.get(), TargetActionBean(TargetActionHelper.TYPE_MAIN_TAB, "3"))
        ctl.newIntent(started()) // singleTask: the running main screen receives it
        assertEquals(3, ctl.get().mBinding.cvContentView.currentItem)
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val main = main()
        main.onBackPressed()
        assertEquals("再点击一次返回退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
