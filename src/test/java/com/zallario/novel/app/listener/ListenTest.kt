/*
 * Tests listening to a book aloud: the reader marks the sentence being read, follows chapters,
 * pauses, jumps and cancels, and the floating listen view appears and goes. setUp builds a real
 * ChapterPlayerService and registers its binder, so the app's bindService receives it. Each test
 * registers the server's chapter audio with ShadowMediaPlayer, so playback lasts as long as the
 * server says, and plays only as main-looper time moves through play. ReadBook and
 * ListenPlayerHelper are shared statics, so setUp resets the reader and tearDown destroys opened
 * activities and the service.
 */
package com.zallario.novel.app.listener

import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import android.view.View
import androidx.core.view.isVisible
import com.cydetra.novel.reader.data.ReadBook
import com.zallario.base.utils.SpUtils
import com.zallario.novel.ui.activity.MainActivity
import com.zallario.novel.AppApplication
import com.zallario.novel.R
import com.zallario.novel.app.listener.floatview.ListenFloatManager
import com.zallario.novel.app.listener.player.ChapterPlayerService
import com.zallario.novel.app.listener.player.ListenPlayerHelper
import com.zallario.novel.app.repo.AppRepository
import com.zallario.novel.testutil.TestServer
import com.zallario.novel.testutil.resetReader
import com.zallario.novel.testutil.waitFor
import com.zallario.novel.ui.activity.ListenBookActivity
import com.zallario.novel.ui.activity.ReadActivity
import com.zalroro.common.bean.BookBean
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ListenTest {
    private val repo get() = GlobalContext.get().get<AppRepository>()
    private lateinit var service: ServiceController<ChapterPlayerService>
    /**
     * The text now being read aloud; tests compare it before and after moving the clock to see
     * whether playback moved on.
     */
    private val content get() = ListenPlayerHelper.currentListenContent
    /**
     * Every activity a test builds goes here, so tearDown can destroy it before the next test.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        TestServer.use()
        resetReader()
        // 绑定播放服务时交出真的服务
        val app = RuntimeEnvironment.getApplication()
        service = Robolectric.buildService(ChapterPlayerService::class.java).create()
        // Any bindService to this component gets the binder of the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ChapterPlayerService::class.java), service.get().onBind(null))
    }

    @After
    fun tearDown() {
        // 留着的阅读页还会跟读，会动到共用的 ReadBook
        opened.forEach { it.pause().stop().destroy() }
        service.destroy()
        // Cleared so that a later test's wait for ListenPlayerHelper.service waits for a fresh
        // bind.
        ListenPlayerHelper.service = null
    }

    /** 主线程时钟走 ms 毫秒（MediaPlayer 的影子跟着播） */
    private fun play(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** 服务端给这本书各章的音频，按它的时长登记给 MediaPlayer 的影子 */
    private fun registerAudio(bookId: String) = runBlocking {
        // For each chapter, one audio fetch gives the URL and duration; a data source must be
        // registered before ShadowMediaPlayer can play it. onEach returns the chapter list, which
        // the last test passes to playChapter.
        repo.fetchBookChapterList(bookId, 0).first().list.orEmpty().onEach {
            val audio = repo.fetchListenAudioOnce(it.id).first()
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.url), ShadowMediaPlayer.MediaInfo(audio.duration.toInt(), 0))
        }
    }

    private fun open(bookId: String = "1001"): ReadActivity {
        registerAudio(bookId)
        // Uses the hot-search entry for the book when present, so the bean carries the server's
        // fields; otherwise a bean with only the id.
        val book = runBlocking { repo.fetchBookHotSearchList(0).first().list }?.firstOrNull { it.id == bookId } ?: BookBean(id = bookId)
        // ReadActivity.start needs an activity to start from; the intent it fires is read back
        // from this host's shadow.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ReadActivity.start(host, book)
        val activity = Robolectric.buildActivity(ReadActivity::class.java, shadowOf(host).nextStartedActivity).setup().also { opened += it }.get()
        // Ready once the current page is no longer loading and the reader shows no message.
        waitFor { !activity.mBinding.readView.pageFactory.curPage.isLoading && ReadBook.msg == null }
        return activity
    }

    /** 不是第一次点听书：在阅读页直接听 */
    private fun listen(a: ReadActivity) {
        // With the first-listen flag false, the tap listens in the reader;
        // firstListenTapOpensListenScreen leaves it unset and gets ListenBookActivity instead.
        SpUtils.putBoolean("key_is_first_listen_book", false)
        a.mBinding.tvListenBook.performClick()
        waitFor { content != null }
    }

    /**
     * True when any line on the current page is flagged as being read aloud.
     */
    private fun marked(a: ReadActivity) = a.mBinding.readView.pageFactory.curPage.textLines.any { it.isReadAloud }

    @Test
    fun readerListensFollowsPausesAndGoesToNextChapter() {
        val a = open()
        listen(a)
        assertTrue(ChapterPlayerService.inListenRead())
        assertTrue(marked(a))
        val first = content
        // Twenty seconds of clock must move playback to a later sentence while the mark stays on
        // the page.
        play(20_000)
        assertNotEquals(first, content)
        assertTrue(marked(a))
        // 暂停、继续（点击有 500ms 防抖，按真实时钟）
        a.mBinding.rlReadListenPlayPause.performClick()
        assertEquals("继续听书", a.mBinding.tvListenPlayStatus.text.toString())
        val paused = content
        play(10_000)
        // While paused, ten seconds of clock leave the current sentence unchanged.
        assertEquals(paused, content)
        Thread.sleep(500)
        a.mBinding.rlReadListenPlayPause.performClick()
        assertEquals("暂停播放", a.mBinding.tvListenPlayStatus.text.toString())

        // 读完第一章接着读第二章，阅读页跟到第二章
        play(60_000)
        // Both the service and the reader must reach chapter index 1; the extra two seconds let
        // the reader mark the new sentence.
        waitFor { ChapterPlayerService.chapterIndex == 1 && ReadBook.durChapterIndex == 1 }
        play(2_000)
        assertTrue(marked(a))
    }

    @Test
    fun listenFromThisPageCancelAndStop() {
        // 第一章的第二、四句在末章里没有
        val a = open("2002")
        listen(a)
        // 听书中从目录跳到末章：读到的句子不在这章，出现听书控制条
        val jump = {
            a.mBinding.readView.setListenBookUserActionMode(true)
            ReadBook.skipToChapter(3, 0)
            waitFor { ReadBook.curTextChapter?.position == 3 }
            repeat(100) { if (!a.mBinding.rlListenControl.isVisible) play(200) }
            assertTrue(a.mBinding.rlListenControl.isVisible)
        }
        jump()
        // 取消：阅读页回到正在读的那一页
        a.mBinding.tvListenCancel.performClick()
        waitFor { !a.mBinding.rlListenControl.isVisible }
        // Cancel brings the reader back to chapter 0, on the page holding the sentence being read.
        assertEquals(0, ReadBook.durChapterIndex)
        assertTrue(a.mBinding.readView.pageFactory.curPage.text.contains(content!!))
        val c = content
        // Moves playback on to a different sentence, at most 20 seconds of clock, before the
        // second jump.
        repeat(100) { if (content == c) play(200) }
        // 从这页听：末章从这页读起
        jump()
        a.mBinding.tvListenCurPage.performClick()
        // Listening from this page moves the service to chapter 3, and the sentence read is one
        // from that chapter.
        waitFor { ChapterPlayerService.chapterIndex == 3 && ReadBook.curTextChapter!!.content.contains(content!!) }
        play(1_000)
        assertTrue(marked(a))
        // 退出听书
        ListenFloatManager.initShow(a)
        a.mBinding.rlListenControlClose.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ListenPlayerHelper.isListening())
        assertFalse(marked(a))
        assertNull(a.findViewById<View>(R.id.ll_listen_float))
    }

    @Test
    fun firstListenTapOpensListenScreen() {
        val a = open()
        a.mBinding.tvListenBook.performClick()
        // Without the first-listen flag set to false, the tap starts ListenBookActivity instead of
        // listening in place.
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(ListenBookActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(ListenBookActivity::class.java, intent).setup().also { opened += it }.get()
        // Waits for playback to start and for two children in llListenVoice before comparing the
        // shown text.
        waitFor { content != null && screen.mBinding.llListenVoice.childCount == 2 }
        assertEquals(content, screen.mBinding.tvListenContent.text.toString())
        assertEquals("1001", ListenPlayerHelper.currentListenBook?.id)
    }

    /** 在阅读页开始听书，回到主页时主页显示悬浮窗；退出听书从各页去掉 */
    @Test
    fun floatShowsOnMainScreenAfterListeningInReaderUntilStopped() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }
        // MainActivity binds the player service; the test waits for the binding before going on.
        waitFor { ListenPlayerHelper.service != null }
        // The main screen is paused while the reader is in front and resumed afterwards, as when
        // the user comes back from the reader.
        main.pause()
        val a = open()
        listen(a)
        main.resume()
        waitFor { main.get().findViewById<View>(R.id.ll_listen_float)?.isVisible == true }
        a.mBinding.rlListenControlClose.performClick()
        // Another pause and resume lets the main screen update; the float is removed, not just
        // hidden.
        main.pause().resume()
        assertNull(main.get().findViewById<View>(R.id.ll_listen_float))
    }

    /** 主页：冷启动按听书时长请求奖励，绑定服务，有书在听时显示悬浮窗 */
    @Test
    fun mainScreenFetchesRewardBindsAndShowsFloatWhilePlaying() {
        // The stored listen time, 1800, must appear in the reward request the main screen sends.
        SpUtils.putLong("listen_free_time", 1800)
        // Marks a cold start, which is when MainActivity asks for the listen reward.
        AppApplication.isColdStart = true
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { ListenPlayerHelper.service != null }
        waitFor { TestServer.server.requests("/novel/novel/getlistenreward").any { it.contains("1800") } }
        assertNull(first.get().findViewById<View>(R.id.ll_listen_float))
        // Starts playback straight through the helper with chapter list index 0, with no reader
        // open.
        ListenPlayerHelper.playChapter(0, registerAudio("1001"), BookBean(id = "1001", name_public = "书"), 0, true)
        waitFor { content != null }
        // The first main screen is destroyed while audio plays; a newly built one must show the
        // float.
        first.pause().stop().destroy()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get()
        waitFor { main.findViewById<View>(R.id.ll_listen_float)?.isVisible == true }
    }
}
