/*
 * Tests the launch path: SplashActivity either shows the privacy agreement or moves on to
 * MainActivity, and MainActivity handles tabs, target actions, links and back presses. Tests build
 * each activity themselves with Robolectric. started pumps the main looper until the app fires its
 * next intent, and the test builds that intent's activity in turn. State kept across tests is
 * reset around each one: the AppConfig in TaskConfigManager before and AppState.oaId after.
 */
package com.zallario.novel

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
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
    /**
     * Initialising this field calls use, so the app points at the test server before any activity
     * in the test is built.
     */
    private val server = TestServer.use()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each test starts from an empty AppConfig, so a theme list loaded by an earlier test does not
     * carry over.
     */
    @Before
    fun clearConfig() = TaskConfigManager.setAppConfig(AppConfig())

    @After
    fun clearDevice() {
        // AppState is process-wide, so without this the ad id stored during one test would still
        // be set in the next.
        AppState.oaId = null
    }

    /** Runs the main looper (moving its clock when [clock]) until the app starts an activity. */
    private fun started(clock: Boolean = true): Intent {
        // Advancing the clock 50 ms per round lets delayed posts such as splash timers fire. With
        // clock false, idle runs only work already due, so a start then proves nothing on the path
        // waited on a timer. Fails after 10 real seconds.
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
        // The returned intent is checked to target MainActivity and can be passed straight to main
        // so its extras are kept.
        return started(clock).also { assertEquals(MainActivity::class.java.name, it.component!!.className) }
    }

    /**
     * setIsTaskRoot(false) makes the splash appear above a running task; in
     * targetActionOpensBookOrTab this is the case in which it hands a link on and finishes.
     */
    private fun link(uri: String) = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        .apply { shadowOf(get()).setIsTaskRoot(false) }.setup().get()

    private fun main(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    @Test
    fun firstLaunchAgreesChoosesGenderThenLaterLaunchesSkipDialogAndAskForAd() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // On a first launch the agreement dialog is the latest dialog right after the splash is
        // set up.
        val agreement = ShadowDialog.getLatestDialog()
        assertTrue(agreement is PrivacyAgreementDialog && agreement.isShowing)
        agreement.findViewById<View>(R.id.tv_agree).performClick()
        val main = main(started())
        // A non-empty key_uid shows that a user id was stored after agreeing.
        val uid = SpUtils.getString("key_uid")
        assertTrue(uid.isNotEmpty())
        assertNotNull(TaskConfigManager.getAppConfig().theme_list)
        assertEquals(0, main.mBinding.cvContentView.currentItem)
        assertTrue(main.supportFragmentManager.fragments.any { it is StoreTabFragment })

        // a new user: the restore answer asks for the gender, then the themes; the choice reaches the server
        (ShadowDialog.getLatestDialog() as GenderSelectBottomDialog).findViewById<View>(R.id.tv_girl).performClick()
        val themes = ShadowDialog.getLatestDialog() as ThemeSelectBottomDialog
        assertTrue((themes.findViewById<GridLayout>(R.id.gl_themes).getChildAt(0).layoutParams as ViewGroup.MarginLayoutParams).leftMargin > 0)
        themes.findViewById<View>(R.id.tv_confirm).performClick()
        // The reply arrives on another thread, hence waitFor; 2 is what the server records for the
        // tv_girl choice.
        waitFor { server.gender(uid) == 2 }

        // later launches: no dialog; from the third the ad SDK is asked and its "no ad" moves on at once
        splash()
        // Across both launches only one agreement dialog was ever shown, so the later launch
        // skipped it.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is PrivacyAgreementDialog })
        // This third launch runs with no clock movement, so MainActivity must start without any
        // timed delay.
        splash(clock = false)
    }

    @Test
    fun disagreeingLeavesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_disagree).performClick()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun restoredBookOpensInReader() {
        // With this flag stored, the splash needs no agreement tap, and splash() can go straight
        // to MainActivity.
        SpUtils.putBoolean("SHOW_AGREMENT", true)
        main(splash())   // 首次启动：设备有了广告 id，还没有点击
        // The server records a click for the device's ad id with book 2002 and chapter 200202; the
        // same ids must come back in the reader's extras below.
        server.recordAdClick(AppState.oaId!!, "2002", "200202")
        AppState.oaId = null   // 下次启动
        // Drains intents left from the first launch, so the read below sees only what the second
        // launch starts.
        while (shadowOf(app).nextStartedActivity != null) Unit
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
        // Going from 3 down to 0 ensures every tab click, including the first, really moves the
        // pager off its previous page.
        for (i in 3 downTo 0) {
            main.mBinding.bottomView.getChildAt(i).performClick()
            assertEquals(i, pager.currentItem)
        }
        // idle runs any delivery posted to the main looper before the pager is checked.
        EventBus.with<Int>("main_change_tab_event").post(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun targetActionOpensBookOrTab() {
        val book = TargetActionBean(TargetActionHelper.TYPE_BOOK, "1002")
        // A TYPE_BOOK target action with id 1002 makes MainActivity start an activity whose
        // key_book_bean has id 1002.
        val ctl = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("key_target_action", book)).setup()
        assertEquals("1002", started().extras!!.getParcelable<BookBean>("key_book_bean")!!.id)
        // a link while the app runs: the splash above the main screen hands it on and finishes
        assertTrue(link("zallarionovel://open?type=1&value=9001").isFinishing)
        assertEquals("9001", started().extras!!.getParcelable<BookBean>("key_book_bean")!!.id)
        // A type=2 link with value 3 selects tab index 3, as the assertion after newIntent shows.
        link("zallarionovel://open?type=2&value=3")
        // The started intent is delivered to the existing controller instead of building a second
        // MainActivity.
        ctl.newIntent(started()) // singleTask: the running main screen receives it
        assertEquals(3, ctl.get().mBinding.cvContentView.currentItem)
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val main = main()
        // No looper time passes between the two presses, so the second one falls inside the
        // two-second window and finishes the activity.
        main.onBackPressed()
        assertEquals("再点击一次返回退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
