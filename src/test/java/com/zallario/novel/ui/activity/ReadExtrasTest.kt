/*
 * Drives the reader's extra content with real clicks and touches, and checks each effect on
 * TestServer or in the UI. The content covers paragraph and chapter comments, and attitude votes.
 * It also covers the first page's book, character and cover links, and likes on the role card,
 * illustrations, god comments and highlighted lines. Quick read, highlight audio, the chapter end
 * card, the book end page and the comment switch are tested too. setUp marks the device online
 * over Wi-Fi, loads the app config, and clears ReadBook's shared state. Tests open a chapter
 * through ReadActivity.start and reach a line with row, which skips ReadBook to the matching page.
 * Results are read back from ReaderRepository's chapter info or the server's likes.
 */
package com.zallario.novel.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.cydetra.novel.reader.R as ReaderR
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.page.adapter.ContentTypeAdapter
import com.cydetra.novel.reader.page.entities.ContentLineRow
import com.cydetra.novel.reader.page.entities.IContentType
import com.cydetra.novel.reader.page.entities.TextPage
import com.cydetra.novel.reader.repo.ReaderRepository
import com.cydetra.novel.reader.utils.ReaderDataAPI
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zallario.novel.app.repo.AppRepository
import com.zallario.novel.testutil.TestServer
import com.zallario.novel.testutil.waitFor
import com.zallario.ui.imageview.TouchImageView
import com.zalroro.common.audio.AudioPlayer
import com.zalroro.common.bean.BookBean
import com.zalroro.common.util.TimeMemory
import com.zalroro.peanut.videoAd.manager.TaskConfigManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** 阅读页上的评论、点赞、书籍与人物介绍、插画、速读、划线原声、章末推荐、书末页和评论开关 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReadExtrasTest {
    /**
     * Set at construction, so TestServer.use() runs for each test instance before setUp.
     */
    private val server = TestServer.use()
    private val repo get() = GlobalContext.get().get<AppRepository>()

    @Before
    fun setUp() {
        online()
        // The server's app config goes into TaskConfigManager before any reader opens.
        TaskConfigManager.setAppConfig(runBlocking { repo.fetchAppConfig().first() })
        // ReadBook is shared between tests, so a previous book, message, chapter-end list or
        // laid-out chapter could otherwise satisfy open's wait.
        ReadBook.book = null
        ReadBook.msg = null
        ReadBook.chapterEndBookListBean = null
        ReadBook.clearTextChapter()
    }

    /** 有网（Wi-Fi）：阅读器只在有网时取章节附加信息 */
    private fun online() {
        val app = RuntimeEnvironment.getApplication()
        // ACCESS_NETWORK_STATE is granted first because reading network state needs it; the active
        // network then gets a Wi-Fi transport.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        })
    }

    /** 从服务端的书打开阅读页，等当前章排好 */
    private fun open(chapterId: String, bookId: String = "1001"): ReadActivity {
        // Each call uses a new host and reader and returns once the current page has finished
        // loading with no message set.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ReadActivity.start(host, BookBean(id = bookId), chapterId)
        val a = Robolectric.buildActivity(ReadActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        waitFor { !a.mBinding.readView.pageFactory.curPage.isLoading && ReadBook.msg == null }
        return a
    }

    /** 跳到第一张满足 page 的页，返回显示出来的满足 row 的一行 */
    private fun ReadActivity.row(page: (TextPage) -> Boolean, row: (IContentType) -> Boolean): View {
        // indexOfFirst gives -1 when no page matches, so page must match some page of the current
        // chapter.
        ReadBook.skipToPage(ReadBook.curTextChapter!!.pages.indexOfFirst(page))
        // Idles half a second so that the page change settles before the views are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val rv = mBinding.readView.curPage.contentView
        var found: View? = null
        // Each poll maps the bound children to their adapter rows; children without an adapter
        // position (-1) are skipped.
        waitFor {
            found = (0 until rv.childCount).map(rv::getChildAt).firstOrNull { v ->
                rv.getChildAdapterPosition(v).let { it >= 0 && row((rv.adapter as ContentTypeAdapter).data[it]) }
            }
            found != null
        }
        return found!!
    }

    /**
     * Here page styles and row item types share numbers, so a page of style n is found by its row
     * of type n, for example 1 for the first page and 7 for the chapter end card.
     */
    private fun ReadActivity.pageRow(style: Int) = row({ it.pageStyle == style }, { it.itemType == style })

    /**
     * The view is awaited because a shown DialogFragment is committed later, not at once.
     */
    private fun ReadActivity.fragmentView(tag: String): View {
        waitFor { (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view != null }
        return (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    /**
     * Returns the newest dialog and fails at once if it is not showing.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    /** 评论弹窗里第 i 条评论的视图 */
    private fun Dialog.comment(i: Int): View {
        // i counts bound children, so it must be within the rows laid out on screen.
        val rv = findViewById<RecyclerView>(R.id.rv_comment)
        waitFor { rv.childCount > i }
        return rv.getChildAt(i)
    }

    /**
     * Fresh chapter info from ReaderRepository, chapter 100101 by default, used to read the
     * server's record of likes and choices.
     */
    private fun chapterInfo(chapterId: Long = 100101) = runBlocking { ReaderRepository().fetchChapterInfoBean(chapterId)!! }

    @Test
    fun paragraphAndChapterCommentsListAndTakeLikes() {
        val a = open("100101")
        // The first line in the chapter that shows a comment count; row compares lines by
        // identity.
        val line = ReadBook.curTextChapter!!.pages.flatMap { it.textLines }.first { it.isShowCommentCount }
        val count = a.row({ p -> p.textLines.any { it === line } }, { (it as? ContentLineRow)?.textLine === line })
        count.performClick()
        // The expected list is page 0 of that line's paragraph comments, fetched by its segmentId.
        val expected = runBlocking { repo.fetchChapterParagraphCommentList(0, "100101", line.segmentId).first().list!! }
        val dialog = latestDialog()
        assertEquals(expected.first().content, dialog.comment(0).findViewById<TextView>(R.id.tv_content).text)
        // A like on comment 0 and a dislike on comment 1 appear on the server as values 1 and 2.
        dialog.comment(0).findViewById<View>(R.id.tv_like).performClick()
        dialog.comment(1).findViewById<View>(R.id.tv_dislike).performClick()
        waitFor { 1 in server.commentLikes(expected[0].id).values && 2 in server.commentLikes(expected[1].id).values }
        dialog.dismiss()

        // Chapter comments open from the type 17 row on a page that has a line of style 2.
        a.row({ p -> p.textLines.any { it.lineStyle == 2 } }, { it.itemType == 17 }).performClick()
        val chapterComments = chapterInfo().chapter_comment_list!!
        val list = latestDialog()
        // Every chapter comment must be listed, and the last one is checked at its own index, so
        // all rows have to be bound.
        waitFor { list.findViewById<RecyclerView>(R.id.rv_comment).adapter!!.itemCount == chapterComments.size }
        assertEquals(chapterComments.last().content, list.comment(chapterComments.lastIndex).findViewById<TextView>(R.id.tv_content).text)
    }

    @Test
    fun attitudeChoiceIsSent() {
        // The god comment switch is stored off before the reader opens.
        SpUtils.putBoolean("key_god_comment_switch_status", false)
        val a = open("100101")
        a.row({ it.hasAttitude }, { it.itemType == 16 }).performClick()
        val options = latestDialog().findViewById<ViewGroup>(R.id.ll_attitude_options)
        // Option 1 must store select_index 1 in the first attitude entry.
        options.getChildAt(1).performClick()
        waitFor { chapterInfo().attitude_list!!.values.first().select_index == 1 }
    }

    @Test
    fun firstPageOpensBookInfoCharacterAndCover() {
        val a = open("100101")
        val detail = ReadBook.bookDetailBean!!
        // tv_page_desc opens a dialog with the book's brief.
        a.pageRow(1).findViewById<View>(ReaderR.id.tv_page_desc).performClick()
        val info = latestDialog()
        assertEquals(detail.brief?.content, info.findViewById<TextView>(R.id.tv_content).text.toString())
        // The first tag opens CategoryTabActivity.
        info.findViewById<ViewGroup>(R.id.tfl_tags).getChildAt(0).performClick()
        assertEquals(CategoryTabActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)

        // tv_page_male opens PersonIntroBottomDialog with male_info's intro.
        a.pageRow(1).findViewById<View>(ReaderR.id.tv_page_male).performClick()
        assertEquals(detail.male_info?.intro, a.fragmentView("PersonIntroBottomDialog").findViewById<TextView>(R.id.tv_intro).text)

        // The cover opens a TouchImageView dialog; a drawable showing up means the image loaded.
        a.pageRow(1).findViewById<View>(ReaderR.id.iv_page).performClick()
        val cover = latestDialog().findViewById<TouchImageView>(R.id.iv_picture)
        waitFor { cover.drawable != null }
    }

    @Test
    fun roleCardTakesALike() {
        val a = open("100101")
        // On the style 15 page, the action button sets the role card's like_status to 1.
        a.pageRow(15).findViewById<View>(ReaderR.id.tv_page_action).performClick()
        waitFor { chapterInfo().role_card?.like_status == 1 }
    }

    @Test
    fun illustrationFullScreenTakesLikeAndDislike() {
        val a = open("100101")
        // The type 19 row opens IllustrationFullScreenDialog, where like gives status 1 and
        // dislike then gives status 2.
        a.row({ it.hasIllustration }, { it.itemType == 19 }).performClick()
        val view = a.fragmentView("IllustrationFullScreenDialog")
        val status = { chapterInfo().illustrations!!.values.first().like_status }
        view.findViewById<View>(R.id.tv_like).performClick()
        waitFor { status() == 1 }
        view.findViewById<View>(R.id.tv_dislike).performClick()
        waitFor { status() == 2 }
    }

    @Test
    fun inTextIllustrationTakesLikeAndDislikeAndTakesThemBack() {
        val a = open("100101")
        // The row is looked up again on each call, so a rebound row's button is never stale.
        val button = { id: Int -> a.row({ it.hasIllustration }, { it.itemType == 19 }).findViewById<TextView>(id) }
        val state = { chapterInfo().illustrations!!.values.first().let { it.like_status to it.like_count } }
        // count is the like count before any click; call it c.
        val count = state().second
        // Like gives status 1 and count c+1, shown as 已赞 c+1.
        button(ReaderR.id.tv_card_like).performClick()
        waitFor { state() == 1 to count + 1 }
        assertEquals("已赞 ${count + 1}", button(ReaderR.id.tv_card_like).text)
        // Dislike gives status 2 and takes the like back, so the count returns to c; the button
        // shows 已踩.
        button(ReaderR.id.tv_card_diss).performClick()
        waitFor { state() == 2 to count }
        assertEquals("已踩", button(ReaderR.id.tv_card_diss).text)
        // A second dislike clears the status to 0, with the count still c.
        button(ReaderR.id.tv_card_diss).performClick()
        waitFor { state() == 0 to count }
    }

    @Test
    fun godCommentCardTakesALikeAndTakesItBack() {
        val a = open("100101")
        // The first god comment of the chapter gives the id and starting like_count.
        val god = chapterInfo().god_comment_list!!.values.first()
        val like = { a.row({ it.hasGodComment }, { it.itemType == 14 }).findViewById<TextView>(ReaderR.id.tv_card_like) }
        // The first click records value 1 for the comment on the server and shows 已赞 like_count+1.
        like().performClick()
        waitFor { server.commentLikes(god.id).values.contains(1) }
        assertEquals("已赞 ${god.like_count + 1}", like().text)
        // The second click empties the comment's server likes and restores 点赞 like_count.
        like().performClick()
        waitFor { server.commentLikes(god.id).isEmpty() }
        assertEquals("点赞 ${god.like_count}", like().text)
    }

    @Test
    fun highlightedLineTakesALikeAndTakesItBack() {
        val a = open("100101")
        // The first line that shows a highlight able to take a like.
        val line = ReadBook.curTextChapter!!.pages.flatMap { it.textLines }.first { it.isShowHighLight && it.canShowHighLightLike }
        val status = { chapterInfo().highlight_line!!.values.first().like_status }
        // Pass 0 expects status 1 and pass 1 expects 0, so the second tap takes the like back.
        repeat(2) { i ->
            val v = a.row({ p -> p.textLines.any { it === line } }, { (it as? ContentLineRow)?.textLine === line })
            // A down and up pair one pixel inside the row's right edge and one pixel from its top.
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, v.width - 1f, 1f, 0)) }
            waitFor { status() == 1 - i }
        }
    }

    @Test
    fun quickReadGoesToNextChapter() {
        val a = open("100101")
        // On the chapter-start page, the line right after the last title line must be style 4.
        val lines = ReadBook.curTextChapter!!.pages.first { it.chapterStart }.textLines
        assertEquals(4, lines[lines.indexOfLast { it.isTitle } + 1].lineStyle)
        a.row({ p -> p.textLines.any { it.lineStyle == 4 } }, { it.itemType == 21 }).performClick()
        val dialog = latestDialog()
        val intro = runBlocking { repo.getChapterIntro(100101).first() }.content
        // The dialog opened from that style 4 line must show the intro from
        // getChapterIntro(100101).
        waitFor { dialog.findViewById<TextView>(R.id.tv_intro).text.toString() == intro }
        dialog.findViewById<View>(R.id.tv_continue).performClick()
        // Continuing moves to chapter index 1 once it is laid out.
        waitFor { ReadBook.durChapterIndex == 1 && ReadBook.curTextChapter != null }
    }

    @Test
    fun highlightedLinePlaysItsClip() {
        val a = open("100101")
        val url = chapterInfo().highlight_line!!.values.first().audio_url
        // Registers the clip's URL with ShadowMediaPlayer as 2000 ms long with no preparation
        // delay, so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(2000, 0))
        a.row({ it.hasHighLightLine }, { (it as? ContentLineRow)?.textLine?.isShowHighLight == true }).performClick()
        // mAudioPlayer is private and is read through reflection until it reports playing.
        val player = ReadActivity::class.java.getDeclaredField("mAudioPlayer").apply { isAccessible = true }
        waitFor { (player.get(a) as AudioPlayer?)?.isPlaying() == true }
    }

    @Test
    fun chapterEndCardChangesAndOpensABookThenBookEndPage() {
        // Sets a total watch time of 1000 and ticks 61 times with the read view as proxy before
        // turning the page.
        val a = open("100105")
        SpUtils.putLong("key_total_watch_time", 1000)
        TimeMemory.readProxy = a.mBinding.readView
        repeat(61) { TimeMemory.tick() }
        a.mBinding.readView.nextPageByAnim()
        // The chapter's last page must become style 7, the end card.
        waitFor { ReadBook.curTextChapter!!.pages.last().pageStyle == 7 }
        // 翻到推荐页时记下展示时的总阅读时长（ReadBook 按它隔开下一张）
        val cur = { a.mBinding.readView.pageFactory.curPage }
        // Turns at most one chapter's page count, stopping once the current page is style 7.
        repeat(ReadBook.curTextChapter!!.pages.size) { if (cur().pageStyle != 7) a.mBinding.readView.nextPageByAnim() }
        assertEquals(TimeMemory.totalWatchTime, SpUtils.getLong("key_last_show_chapter_end_rec_time"))
        val name = { a.pageRow(7).findViewById<TextView>(ReaderR.id.tv_book_name1).text.toString() }
        val card = { ReadBook.curTextChapter!!.pages.last().chapterEndBookListBean!! }
        val before = card()
        assertEquals(before.list[0].name_public, name())
        // tv_change_book replaces the card's list object, and the name shown follows the new first
        // book.
        a.pageRow(7).findViewById<View>(ReaderR.id.tv_change_book).performClick()
        waitFor { card() !== before }
        assertEquals(card().list[0].name_public, name())
        // 点第二本：只记下这本书的点击
        val events = ReaderDataAPI::class.java.getDeclaredField("cachedEvents").apply { isAccessible = true }.get(null) as List<Pair<String, JSONObject>>
        val clicks = { events.filter { it.first == "bookClick" }.map { it.second.getString("book_id") } }
        // Only events after earlier are compared, so clicking the second book must add exactly one
        // bookClick carrying its id.
        val earlier = clicks().size
        a.pageRow(7).findViewById<View>(ReaderR.id.rl_book_rec2).performClick()
        assertEquals(card().list[1].id, shadowOf(a).nextStartedActivity.getParcelableExtra<BookBean>("key_book_bean")?.id)
        assertEquals(listOf(card().list[1].id), clicks().drop(earlier))

        // Turning past the end card starts BookEndRecommendActivity, which is built from that
        // intent.
        a.mBinding.readView.nextPageByAnim()
        val end = Robolectric.buildActivity(BookEndRecommendActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        // The list size and title must match fetchBookEndRecommendList for book 1001.
        val expected = runBlocking { repo.fetchBookEndRecommendList(0, "1001").first() }
        val books = end.findViewById<RecyclerView>(R.id.rv_books)
        waitFor { books.adapter!!.itemCount == expected.list.size }
        assertEquals(expected.title, end.findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun commentSwitchesHideAndShowCommentCounts() {
        val a = open("100101")
        // The value is null while no chapter is laid out, so the waits compare with false and true
        // instead of using it as a condition.
        val counts = { ReadBook.curTextChapter?.pages?.any { p -> p.textLines.any { it.isShowCommentCount } } }
        a.mBinding.tvCommentSwitch.performClick()
        // The switch opens a popup, and its checkbox is found on the latest popup window.
        val pop = shadowOf(a.application).latestPopupWindow.contentView.findViewById<CheckBox>(R.id.cb_comment_pop)
        // Unchecking must remove comment counts from every page, and checking again brings them
        // back.
        pop.isChecked = false
        waitFor { counts() == false }
        pop.isChecked = true
        waitFor { counts() == true }
    }
}
