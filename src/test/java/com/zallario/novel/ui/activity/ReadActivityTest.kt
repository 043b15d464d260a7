/*
 * Robolectric tests that drive ReadActivity end to end against TestServer. They cover opening a
 * book at a chapter, turning pages by tap and volume key, and jumping chapters with buttons, the
 * seek bar and the catalogue. They also cover the settings panel, night mode, shelf actions, exit
 * dialogs, reports, reading history and the header clock and battery. Every reader comes from
 * open, which starts it from a plain host activity, keeps its controller for tearDown and points a
 * at the newest reader. Most steps then wait on loaded, which reads the shared ReadBook object, so
 * setUp calls resetReader before each test.
 */
package com.zallario.novel.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cydetra.novel.reader.R as ReaderR
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.data.ReadThemeBean
import com.cydetra.novel.reader.page.adapter.ContentTypeAdapter
import com.cydetra.novel.reader.page.entities.ContentLineRow
import com.cydetra.novel.reader.page.provider.ChapterProvider
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zallario.novel.app.repo.AppRepository
import com.zallario.novel.testutil.TestServer
import com.zallario.novel.testutil.resetReader
import com.zallario.novel.testutil.waitFor
import com.zallario.novel.ui.dialog.AddShelfTipDialog
import com.zallario.novel.ui.dialog.BackReadRetentionDialog
import com.zallario.novel.ui.dialog.ReadReportBottomDialog
import com.zalroro.common.bean.BookBean
import com.zalroro.common.util.TimeMemory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReadActivityTest {
    private val repo get() = GlobalContext.get().get<AppRepository>()
    /**
     * Every reader opened in a test; tearDown destroys each one that is not already destroyed.
     */
    private val controllers = mutableListOf<ActivityController<ReadActivity>>()
    private lateinit var host: Activity
    private lateinit var a: ReadActivity
    /**
     * Read afresh on each access, because page turns replace the page factory's current page.
     */
    private val page get() = a.mBinding.readView.pageFactory.curPage
    /**
     * Book 1001's chapter list, page 0, fetched once on first use; the assertions treat
     * chapters[i] as the chapter at ReadBook.durChapterIndex i.
     */
    private val chapters by lazy { runBlocking { repo.fetchBookChapterList("1001", 0).first().list!! } }

    @Before
    fun setUp() {
        TestServer.use()
        resetReader()
        SpUtils.putBoolean("key_is_show_read_gesture_guide", true)
        // A plain host whose startActivity calls Robolectric records, so the intent from
        // ReadActivity.start can be replayed into a real controller.
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }

    /** ReadActivity.start 打开服务端的一本书，等到 ready（默认当前页排好） */
    private fun open(bookId: String = "1001", chapterId: String? = "100102", ready: () -> Boolean = { loaded() }): ReadActivity {
        // The full BookBean is taken from the hot search list when the book is there; otherwise a
        // BookBean carrying only the id is used.
        val book = runBlocking { repo.fetchBookHotSearchList(0).first().list }?.firstOrNull { it.id == bookId } ?: BookBean(id = bookId)
        ReadActivity.start(host, book, chapterId)
        // Replays the intent that start recorded, so the reader gets the extras exactly as start
        // wrote them.
        val c = Robolectric.buildActivity(ReadActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        controllers += c
        a = c.get()
        // ready defaults to loaded; callers pass another condition when no text is expected to be
        // laid out.
        waitFor(done = ready)
        return a
    }

    /**
     * All three checks are needed: no message is set, the current page has finished loading, and
     * the laid-out chapter is the one ReadBook points at, so a stale chapter cannot pass after a
     * jump.
     */
    private fun loaded() = ReadBook.msg == null && !page.isLoading && ReadBook.curTextChapter?.position == ReadBook.durChapterIndex

    /** 点按阅读区横向 xPart 处；与上次点按隔开半秒，免得算成双击 */
    private fun tap(xPart: Float) {
        val v = a.mBinding.readView
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // xPart is a fraction of the width; the tests use 0.9 to turn forward, 0.1 to turn back
        // and 0.5 for the menu.
        a.mockClickScreen(v.width * xPart, v.height / 2f)
        waitFor { loaded() }
    }

    /** 读 seconds 秒：TimeMemory 只在窗口可见时计时，Robolectric 要先告诉窗口它可见 */
    private fun readFor(seconds: Int) {
        // The decor view's parent is the view root, which is not public API, so
        // handleAppVisibility(true) is called on it through reflection.
        ReflectionHelpers.callInstanceMethod<Any>(
            a.window.decorView.parent, "handleAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, true)
        )
        waitFor { a.mBinding.readView.windowVisibility == View.VISIBLE }
        repeat(seconds) { TimeMemory.tick() }
    }

    /**
     * Sends only the down event and returns onKeyDown's result, which tells whether the reader
     * consumed the key.
     */
    private fun key(code: Int) = a.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))

    private fun click(v: View) {
        v.performClick()
        waitFor { loaded() }
    }

    @Test
    fun opensAtChapterAndShowsText() {
        open(chapterId = "100102")
        val first = runBlocking { repo.fetchChapterContent("100102").first() }.content.substringAfter("<p>").substringBefore("</p>")
        assertEquals("第二章 断剑有灵", ReadBook.curChapterName)
        assertTrue(page.text.contains(first.take(10)))
        assertTrue(a.mBinding.readView.isShown && !a.mBinding.llBookOffShelf.isShown)
        // 打开时的首页带着书的神评论
        val rv = a.mBinding.readView.curPage.contentView
        val review = (rv.adapter as ContentTypeAdapter).data.indexOfFirst { it.itemType == 10 }
        waitFor { rv.findViewHolderForAdapterPosition(review) != null }
        assertEquals("神评论：${page.reviewContent}", rv.findViewHolderForAdapterPosition(review)!!.itemView.findViewById<TextView>(ReaderR.id.tv_card).text)
    }

    @Test
    fun turnsPagesByTapAndVolumeKeyAndTogglesMenu() {
        open(chapterId = "100101")
        // From page 0 of chapter 100101, a right tap goes to page 1 and a left tap goes back to 0;
        // volume down and volume up do the same and are consumed.
        tap(0.9f)
        assertEquals(1, ReadBook.durPageIndex)
        tap(0.1f)
        assertEquals(0, ReadBook.durPageIndex)
        assertTrue(key(KeyEvent.KEYCODE_VOLUME_DOWN))
        waitFor { loaded() }
        assertEquals(1, ReadBook.durPageIndex)
        assertTrue(key(KeyEvent.KEYCODE_VOLUME_UP))
        waitFor { loaded() }
        assertEquals(0, ReadBook.durPageIndex)
        // A middle tap opens the menu and bar.
        tap(0.5f)
        assertTrue(a.mBinding.bottomCl.isShown && a.mBinding.barView.isShown)
        // While the menu is open, volume down is not consumed and the page stays at 0; a second
        // middle tap closes the menu.
        assertFalse(key(KeyEvent.KEYCODE_VOLUME_DOWN))
        tap(0.5f)
        assertFalse(a.mBinding.bottomCl.isShown)
        assertEquals(0, ReadBook.durPageIndex)
    }

    @Test
    fun previousAndNextChapter() {
        open(chapterId = "100101")
        // From chapter index 0, next goes to 1, moves the seek bar to 1 and shows chapters[1]'s
        // name as the page title.
        click(a.mBinding.nextChapterTv)
        assertEquals(1, ReadBook.durChapterIndex)
        assertEquals(1, a.mBinding.seekbar.progress)
        assertEquals(chapters[1].name, page.title)
        // Previous goes back from 1 to 0, and pressing previous again at the first chapter leaves
        // the index at 0.
        click(a.mBinding.preChapterRal)
        assertEquals(0, ReadBook.durChapterIndex)
        click(a.mBinding.preChapterTv)
        assertEquals(0, ReadBook.durChapterIndex)
    }

    /**
     * Native graphics mode makes drawing the tip into a bitmap produce real pixels for the alpha
     * check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun dragChapterBarAndUndo() {
        open()
        tap(0.5f)
        val bar = a.mBinding.seekbar
        // The listener is driven by hand as a drag would drive it: start tracking, progress 3,
        // stop tracking, which jumps to chapter index 3.
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        bar.progress = 3
        listener.onStopTrackingTouch(bar)
        waitFor { loaded() }
        assertEquals(3, ReadBook.durChapterIndex)
        assertTrue(a.mBinding.llSelectChapterTip.isShown)
        // 提示条不透明，正文透不过来
        val tip = a.mBinding.llSelectChapterTip
        val shot = Bitmap.createBitmap(tip.width, tip.height, Bitmap.Config.ARGB_8888).also { tip.draw(Canvas(it)) }
        // The pixel two rows down at the tip's horizontal middle must have alpha 255.
        assertEquals(255, Color.alpha(shot.getPixel(tip.width / 2, 2)))
        assertEquals(chapters[3].name, a.mBinding.tvSelectChapterName.text)
        // open() starts at 100102, chapter index 1, so cancelling goes back there and the tip then
        // names chapters[1].
        click(a.mBinding.tvSelectChapterCancel)
        assertEquals(1, ReadBook.durChapterIndex)
        assertEquals(chapters[1].name, a.mBinding.tvSelectChapterName.text)
    }

    @Test
    fun catalogueJumpsAndReverses() {
        open()
        tap(0.5f)
        // The catalogue button shows chapterFl with one item per chapter, and item 3 is clicked
        // through the adapter's own listener.
        a.mBinding.readChapterIbtn.performClick()
        assertTrue(a.mBinding.chapterFl.isShown)
        val adapter = a.mBinding.rvChapter.adapter as BaseQuickAdapter<*, *>
        assertEquals(chapters.size, adapter.itemCount)
        // Jumping to index 3 from the catalogue also closes the menu.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, a.mBinding.rvChapter, 3)
        waitFor { loaded() }
        assertEquals(3, ReadBook.durChapterIndex)
        assertFalse(a.mBinding.bottomCl.isShown)
        // The sort toggle reverses the list so the last chapter comes first, and the label then
        // reads 正序.
        a.mBinding.sortTv.performClick()
        assertEquals(chapters.last().id, a.mChapterAdapter.data.first().id)
        assertEquals("正序", a.mBinding.sortTv.text)
    }

    @Test
    fun settingsPanelChangesFontSpacingAnimationAndTheme() {
        open()
        tap(0.5f)
        a.mBinding.readFontIbtn.performClick()
        assertTrue(a.mBinding.readSettingView.isShown)
        // 听书按钮不盖住设置面板
        waitFor { a.mBinding.readSettingView.height > 0 }
        val (listen, panel) = listOf(a.mBinding.rlListenBook, a.mBinding.readSettingView).map { v -> Rect().also { v.getGlobalVisibleRect(it) } }
        assertTrue(a.mBinding.rlListenBook.isShown && !Rect.intersects(listen, panel))
        val size = ChapterProvider.contentPaint.textSize
        // laidOut holds the chapter from before the change; a new curTextChapter instance shows
        // the text was laid out again.
        var laidOut = ReadBook.curTextChapter
        click(a.findViewById(R.id.font_add_tv))
        waitFor { ReadBook.curTextChapter.let { it != null && it !== laidOut } }
        // One press of font_add_tv gives ReadBookConfig.textSize 20 and a larger content paint.
        assertEquals(20, ReadBookConfig.textSize)
        assertTrue(ChapterProvider.contentPaint.textSize > size)
        val spacing = a.findViewById<SeekBar>(R.id.sun_seekbar)
        laidOut = ReadBook.curTextChapter
        // Progress 100 followed by stop tracking gives lineSpacingExtra 20 and a fresh layout.
        spacing.progress = 100
        shadowOf(spacing).onSeekBarChangeListener.onStopTrackingTouch(spacing)
        waitFor { ReadBook.curTextChapter.let { it != null && it !== laidOut } }
        assertEquals(20, ReadBookConfig.lineSpacingExtra)
        // tv_scroll sets page animation 3, which the read view reports as scrolling.
        click(a.findViewById(R.id.tv_scroll))
        assertTrue(ReadBookConfig.pageAnim == 3 && a.mBinding.readView.isScroll)
        val themes = a.findViewById<RecyclerView>(R.id.rv_bg_list).adapter as BaseQuickAdapter<*, *>
        // 列表里不显示夜间：夜间之后的色块也换到它自己的主题，并标为选中
        themes.getOnItemClickListener()!!.onItemClick(themes, a.mBinding.readSettingView, 3)
        // Item 3 applies guyan, and only item 3 is marked selected.
        assertEquals("guyan", ReadBookConfig.themeName)
        assertEquals(3, themes.data.indexOfFirst { (it as ReadThemeBean).isSelect })
    }

    @Test
    fun nightAndBackToSavedDayStyle() {
        open()
        // green is the day theme that the second toggle must return to.
        a.switchBg("green")
        tap(0.5f)
        // The first click switches to night with the label 日间; the second restores green with the
        // label 夜间.
        a.mBinding.readSunIbtn.performClick()
        assertEquals("night", ReadBookConfig.themeName)
        assertEquals("日间", a.mBinding.readSunIbtn.text)
        a.mBinding.readSunIbtn.performClick()
        assertEquals("green", ReadBookConfig.themeName)
        assertEquals("夜间", a.mBinding.readSunIbtn.text)
    }

    @Test
    fun addsToAndRemovesFromShelf() {
        open()
        tap(0.5f)
        // Adding is confirmed by ReadBook.book turning isSelf and by 1001 appearing on
        // TestServer's shelf; the second click reverses both, and the button label follows each
        // time.
        a.mBinding.addCollection.performClick()
        waitFor { ReadBook.book!!.isSelf }
        assertTrue("1001" in TestServer.server.shelfIds())
        assertEquals(a.getString(R.string.added_collect_string), a.mBinding.addCollection.text)
        a.mBinding.addCollection.performClick()
        waitFor { !ReadBook.book!!.isSelf }
        assertFalse("1001" in TestServer.server.shelfIds())
        assertEquals(a.getString(R.string.add_collect_string), a.mBinding.addCollection.text)
    }

    @Test
    fun leavingOffersShelfThenRetention() {
        open()
        // After 61 seconds of reading, back shows AddShelfTipDialog; adding from it finishes the
        // reader and puts 1001 on the server shelf.
        readFor(61)
        a.onBackPressedDispatcher.onBackPressed()
        val tip = ShadowDialog.getLatestDialog() as AddShelfTipDialog
        tip.findViewById<View>(R.id.tv_add_shelf).performClick()
        waitFor { a.isFinishing }
        assertTrue("1001" in TestServer.server.shelfIds())

        // A second reader of 1002, read for 241 seconds, gets BackReadRetentionDialog instead and
        // stays open until tv_exit is clicked.
        open("1002", chapterId = "100202")
        readFor(241)
        a.onBackPressedDispatcher.onBackPressed()
        waitFor { ShadowDialog.getLatestDialog() is BackReadRetentionDialog }
        val offer = ShadowDialog.getLatestDialog()
        assertTrue(offer.findViewById<TextView>(R.id.tv_title).text.isNotEmpty())
        assertFalse(a.isFinishing)
        offer.findViewById<View>(R.id.tv_exit).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun reportsFromMenu() {
        open()
        tap(0.5f)
        // Reason 16 plus confirm sends a report whose type field is "16" and shows the toast 反馈成功.
        a.mBinding.tvFeedBack.performClick()
        val dialog = ShadowDialog.getLatestDialog() as ReadReportBottomDialog
        dialog.binding.tvReason16.performClick()
        dialog.binding.tvConfirm.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "反馈成功" }
        assertEquals("16", TestServer.server.reports().last()["type"])
    }

    @Test
    fun longPressSelectsOneLineParagraphAndOffersReport() {
        open()
        val rv = a.mBinding.readView.curPage.contentView
        val rows = (rv.adapter as ContentTypeAdapter).data
        // The first text row whose line both starts and ends its paragraph, which makes it a
        // one-line paragraph.
        val i = rows.indexOfFirst { it.itemType == 0 && (it as ContentLineRow).textLine.let { l -> l.isFirst && l.isParagraphEnd } }
        // The row's screen y plus 5 px, so the touch lands inside that row.
        val y = IntArray(2).also { rv.layoutManager!!.findViewByPosition(i)!!.getLocationOnScreen(it) }[1] + 5f
        // Only a down event is sent; idling a full second lets it count as a long press.
        rv.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 20f, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Exactly that row must be marked isLongPress, and the report dialog must open with the
        // title 举报与反馈.
        assertEquals(listOf(i), rows.indices.filter { rows[it].itemType == 0 && (rows[it] as ContentLineRow).textLine.isLongPress })
        assertEquals("举报与反馈", (ShadowDialog.getLatestDialog() as ReadReportBottomDialog).binding.tvTitle.text)
    }

    @Test
    fun historySentOnPause() {
        // Opens chapter 100103, reads 10 seconds, and pauses; the history is shown as sent when
        // fetchBookInfo reports last_chapter_id 100103.
        open(chapterId = "100103")
        readFor(10)
        val c = controllers.last().pause()
        waitFor { runBlocking { repo.fetchBookInfo("1001").first() }.last_chapter_id == 100103L }
        c.stop().destroy()
        // 刚读过书：首页开在书架
        assertEquals(2, Robolectric.buildActivity(MainActivity::class.java).setup().get().mBinding.cvContentView.currentItem)
    }

    @Test
    fun clockAndBatteryInHeader() {
        open()
        // The time text is cleared so that the regex match proves the tick rewrote it.
        val time = a.findViewById<TextView>(R.id.tv_header_time).apply { text = "" }
        // Battery level 42 must appear as 42%, and ACTION_TIME_TICK must refresh the clock as two
        // digits, a colon and two digits.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42))
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        waitFor { a.findViewById<TextView>(R.id.tv_header_battery).text == "42%" && time.text.matches(Regex("\\d\\d:\\d\\d")) }
    }

    @Test
    fun secondReaderOfSameBookClosesFirst() {
        // Opening 1002, then 1001, then 1002 again finishes only the first 1002 reader; the 1001
        // reader and the newest reader stay open.
        val first = open("1002")
        val other = open("1001")
        open("1002")
        assertTrue(first.isFinishing)
        assertFalse(other.isFinishing || a.isFinishing)
    }

    @Test
    fun offShelfBookShowsOffShelfViewAndGoesToStore() {
        // Book 2003 lays out no text, so ready waits for llBookOffShelf instead of loaded.
        open("2003") { a.mBinding.llBookOffShelf.isShown }
        assertFalse(a.mBinding.readView.isShown)
        a.mBinding.tvBookOffShelfGotoMall.performClick()
        // The store button starts MainActivity, matched by its class name string.
        assertEquals(MainActivityName, shadowOf(a).nextStartedActivity.component!!.className)
    }

    private companion object {
        const val MainActivityName = "com.zallario.novel.ui.activity.MainActivity"
    }
}
