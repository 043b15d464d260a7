/*
 * Robolectric tests for the reader. They cover chapter text laid out into pages, page turns across
 * chapter boundaries, loading chapters from cache or through ReadBook's callback, and the settings
 * panel's font and theme taps. setUp installs shared ReadBook state, three chapters and a
 * callback, and sets ChapterProvider's view size before each test.
 */
package com.cydetra.novel.reader

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cydetra.novel.reader.application.appViewModel
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.data.db.entity.Book
import com.cydetra.novel.reader.data.db.entity.BookChapter
import com.cydetra.novel.reader.page.ReadView
import com.cydetra.novel.reader.page.entities.TextChapter
import com.cydetra.novel.reader.page.provider.ChapterProvider
import com.cydetra.novel.reader.utils.BookHelp
import com.cydetra.novel.reader.widget.ReadSettingView
import com.zallario.novel.testutil.TestServer
import com.zallario.novel.testutil.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderEngineTest {
    /**
     * Three chapters of book 901, titled 第1章 to 第3章; the tests read back their title and
     * chapterId.
     */
    private val chapters = (0..2).map { BookChapter("第${it + 1}章", 9100L + it, 901, it) }
    /**
     * Indices the reader asked the callback to download; cached chapters must not appear here.
     */
    private val loads = mutableListOf<Int>()
    private lateinit var activity: Activity

    /** 阅读页的角色：下载请求直接交回正文，upContent 交给 ReadView */
    private var readView: ReadView? = null
    private val callBack = object : ReadBook.CallBack {
        override fun contentLoadFinish() {}
        // Acts as an instant download: it records the index and feeds wrapped HTML straight back
        // through contentLoadFinish.
        override fun loadContent(index: Int, resetPageOffset: Boolean, upContent: Boolean) {
            loads += index
            ReadBook.contentLoadFinish(901, chapters[index].chapterId, index, chapters[index].title, "<p>下载的第${index}章</p>", resetPageOffset = resetPageOffset)
        }
        override fun pageChanged(upContent: Boolean) {}
        override fun upContent(index: Int, resetPageOffset: Boolean, success: (() -> Unit)?) {
            // Null until the page-turn test installs a ReadView, so in other tests only success
            // runs.
            readView?.upContent(index, resetPageOffset)
            success?.invoke()
        }
        override fun upMenuView() {}
        override fun upPageAnim() {}
    }

    @Before
    fun setUp() {
        TestServer.use()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ReadBook.bookChapterList = chapters
        ReadBook.callBack = callBack
        // Page layout needs a view size; 720×1200 is used throughout.
        ChapterProvider.upViewSize(720, 1200)
    }

    /**
     * Each paragraph starts with the configured indent and a number, then repeats one sentence
     * size times, which is long enough to wrap.
     */
    private fun paragraphs(n: Int, size: Int) = (1..n).map { "${ReadBookConfig.paragraphIndent}第${it}段，" + "雨落在青石板上，灯影摇晃。".repeat(size) }

    /**
     * Lays out the contents as chapter index, using that chapter's title and id.
     */
    private fun layout(index: Int, contents: List<String>): TextChapter =
        ChapterProvider.getTextChapter(index, chapters[index].title, contents, 3, null, chapters[index].chapterId, 901)

    @Test
    fun chapterTextBecomesPagesHoldingEveryCharacterOnceInOrder() {
        val contents = paragraphs(12, 20)
        val chapter = layout(1, contents)
        val lines = chapter.pages.flatMap { it.textLines }
        val (titles, body) = lines.partition { it.isTitle }
        // Twelve paragraphs of twenty sentences each must spill onto at least three pages.
        assertTrue(chapter.pages.size > 2)
        assertEquals("第2章", titles.joinToString("") { it.text })
        // The concatenated body lines must reproduce the input exactly, with nothing dropped,
        // duplicated or reordered.
        assertEquals(contents.joinToString(""), body.joinToString("") { it.text })
        lines.forEach { line ->
            assertEquals(line.text, line.textChars.joinToString("") { it.charData })
            // Character start positions strictly increase along each line.
            line.textChars.zipWithNext().forEach { (a, b) -> assertTrue(a.start < b.start) }
        }
        val firstLines = body.filter { it.isFirst }
        // There is one first line per paragraph, and each keeps the indent.
        assertEquals(contents.size, firstLines.size)
        firstLines.forEach { assertTrue(it.text.startsWith(ReadBookConfig.paragraphIndent)) }
        chapter.pages.forEach { page ->
            page.textLines.zipWithNext().forEach { (a, b) -> assertTrue(a.lineBottom <= b.lineTop + 0.01f) }
            assertTrue(page.textLines.last().lineBottom <= ChapterProvider.paddingTop + ChapterProvider.visibleHeight)
        }
        // content is the title plus each paragraph, each followed by a newline.
        assertEquals("第2章\n" + contents.joinToString("") { it + "\n" }, chapter.content)
    }

    @Test
    fun pageTurnCrossesTheChapterBoundary() {
        val view = ReadView(activity, null).also { readView = it }
        activity.setContentView(view)
        // Runs pending main-thread work so the view finishes setting up before the test drives it.
        shadowOf(Looper.getMainLooper()).idle()
        ReadBook.upData(Book(bookId = 901, durChapterIndex = 1, totalChapterNum = 3))
        ReadBook.prevTextChapter = layout(0, paragraphs(2, 3))
        ReadBook.curTextChapter = layout(1, paragraphs(6, 12))
        ReadBook.nextTextChapter = layout(2, paragraphs(2, 3))
        val cur = ReadBook.curTextChapter!!
        // Starting on the last page makes the next turn cross into chapter 2.
        ReadBook.setPageIndex(cur.pageSize - 1)
        view.upContent()
        assertSame(cur.pages.last(), view.curPage.textPage)
        // The page after the last one must come from the preset next chapter.
        assertSame(ReadBook.nextTextChapter!!.pages[0], view.pageFactory.nextPage)

        val next = ReadBook.nextTextChapter!!
        view.nextPageByAnim()
        assertEquals(2, ReadBook.durChapterIndex)
        assertSame(next.pages[0], view.curPage.textPage)
        // After moving on, the old last page becomes the previous page.
        assertSame(cur.pages.last(), view.pageFactory.prevPage)

        view.prevPageByAnim()
        assertEquals(1, ReadBook.durChapterIndex)
        // Turning back restores chapter 1 at its last page.
        assertSame(cur.pages.last(), view.curPage.textPage)
    }

    @Test
    fun readBookLoadsFromCacheOrThroughCallBackAndSlotsChapters() {
        // Chapters 0 and 1 are cached and chapter 2 is not, so only chapter 2 should reach the
        // callback.
        BookHelp.saveContent(Book(bookId = 901), chapters[0], "<p>第一章正文</p>")
        // HTML with entities, a br and an empty p checks paragraph splitting and entity decoding.
        BookHelp.saveContent(Book(bookId = 901), chapters[1], "<p>若 a &lt; b，</p><br>则 b &gt; a。<p></p>")
        ReadBook.upData(Book(bookId = 901, durChapterIndex = 1, totalChapterNum = 3))
        var loaded = false
        ReadBook.loadContent(true, { loaded = true })
        // Loading finishes asynchronously, so the test waits until all three slots are filled.
        waitFor { loaded && ReadBook.prevTextChapter != null && ReadBook.nextTextChapter != null }
        assertEquals(listOf(0, 1, 2), listOf(ReadBook.prevTextChapter, ReadBook.curTextChapter, ReadBook.nextTextChapter).map { it!!.position })
        assertTrue(2 in loads && 0 !in loads && 1 !in loads)
        // Each decoded paragraph gets the indent and its own line.
        assertTrue(ReadBook.curTextChapter!!.content.contains("${ReadBookConfig.paragraphIndent}若 a < b，\n${ReadBookConfig.paragraphIndent}则 b > a。"))
        // Chapter 2's text came from the callback's fake download.
        assertTrue(ReadBook.nextTextChapter!!.content.contains("下载的第2章"))

        var skipped = false
        // Skipping forward must shift chapter 2 into the current slot and chapter 1 into the
        // previous slot.
        ReadBook.skipToChapter(2) { skipped = true }
        waitFor { skipped && ReadBook.prevTextChapter != null }
        assertEquals(2, ReadBook.curTextChapter!!.position)
        assertEquals(1, ReadBook.prevTextChapter!!.position)
    }

    @Test
    fun settingsPanelTapsChangeFontSizeAndTheme() {
        val themes = mutableListOf<String>()
        val panel = ReadSettingView(activity)
        panel.setSettingCallback(object : ReadSettingView.CallBack {
            override fun switchBg(themeName: String) {
                themes += themeName
                // Records the tap and stores the theme name in the config.
                ReadBookConfig.config.themeName = themeName
            }
        })
        activity.setContentView(panel)
        shadowOf(Looper.getMainLooper()).idle()
        val size = ReadBookConfig.textSize
        panel.findViewById<TextView>(R.id.font_add_tv).performClick()
        // Each tap changes the size by 2, and font_cur_tv shows the new value.
        assertEquals(size + 2, ReadBookConfig.textSize)
        assertEquals("${size + 2}", panel.findViewById<TextView>(R.id.font_cur_tv).text)
        panel.findViewById<TextView>(R.id.font_reduce_tv).performClick()
        // Reduce undoes the add, checked on the stored config.
        assertEquals(size, ReadBookConfig.config.textSize)

        // 列表里没有夜间主题，点第 4 个（古岩）要切到古岩，不是总表第 4 个（夜间）
        val list = panel.findViewById<RecyclerView>(R.id.rv_bg_list)
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals(listOf("guyan"), themes)
        panel.updateStyle()
        // After updateStyle, guyan alone is marked selected in the shared theme list.
        assertEquals(listOf("guyan"), appViewModel.themeBeanList.filter { it!!.isSelect }.map { it!!.themeName })
    }
}
