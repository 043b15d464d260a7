/*
 * Robolectric tests for the store tab. They cover the channel page it opens on, per-page book
 * lists and their refresh, rotating hot words that open search, the continue-reading banner and
 * the strict-selection switch. Each test sets a uid through user, which may also save a gender on
 * the server. host then adds a new StoreTabFragment to a new AppCompatActivity whose controller
 * tearDown destroys. Lists are read through MainPageAdapter pages and BookListAdapter data. settle
 * idles the main looper so that posted work and refresh animations run.
 */
package com.zallario.novel.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zallario.novel.app.api.Api
import com.zallario.novel.app.repo.AppRepository
import com.zallario.novel.testutil.TestServer
import com.zallario.novel.testutil.waitFor
import com.zallario.novel.ui.activity.ReadActivity
import com.zallario.novel.ui.activity.SearchActivity
import com.zallario.novel.ui.adapter.BookListAdapter
import com.zallario.novel.ui.adapter.MainPageAdapter
import com.zallario.novel.ui.fragment.StoreTabFragment
import com.zalroro.common.bean.BookBean
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.ServerSocket
import java.time.Duration

/** The store tab hosted in a plain activity, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class StoreTabTest {
    /**
     * Both fields hold only the activity from the latest host call; the test that hosts twice
     * replaces them.
     */
    private lateinit var activity: AppCompatActivity
    private var controller: ActivityController<AppCompatActivity>? = null

    @Before
    fun setUp() {
        TestServer.use()
    }

    /** A reply that lands after the test must find no observer, or it writes the next test's saved tab. */
    @After
    fun tearDown() { controller?.pause()?.stop()?.destroy() }

    /** A user of the uid; gender 2 makes the server's channel 2. */
    private fun user(uid: String, gender: Int = 0) {
        SpUtils.putString("key_uid", uid)
        // Gender 0 skips the call; otherwise first() blocks until the gender is saved, before any
        // tab is hosted.
        if (gender != 0) runBlocking { AppRepository().userGenderSelect(gender, "").first() }
    }

    /** [savedTab] is written after setup() has run the looper, just before the tab reads it. */
    private fun host(savedTab: Int? = null): StoreTabFragment {
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        activity = controller!!.get()
        // A null savedTab leaves whatever is stored under last_store_select_tab untouched.
        savedTab?.let { SpUtils.putInt("last_store_select_tab", it) }
        val tab = StoreTabFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        return tab
    }

    /**
     * Advances the main looper's clock by ms, 100 by default, and runs everything that becomes
     * due, such as delayed posts and refresh animation frames.
     */
    private fun settle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Returns null while the pager has no MainPageAdapter yet or the page fragment has no view, so
     * callers poll it inside waitFor.
     */
    private fun list(tab: StoreTabFragment, page: Int): RecyclerView? =
        (tab.mBinding.vpContent.adapter as? MainPageAdapter)?.getItem(page)?.view?.findViewById(R.id.recycler_view)

    /**
     * The page's book ids in list order, or an empty list while the page or its adapter is not
     * ready, so waits need no null checks.
     */
    private fun books(tab: StoreTabFragment, page: Int) =
        (list(tab, page)?.adapter as? BookListAdapter)?.data?.map { it.id }.orEmpty()

    /**
     * Takes the next started activity, asserts it is ReadActivity, and returns the id of its
     * key_book_bean extra; with no started activity the null intent makes it fail.
     */
    private fun startedBook() = shadowOf(activity).nextStartedActivity.let {
        assertEquals(ReadActivity::class.java.name, it.component?.className)
        it.getParcelableExtra<BookBean>("key_book_bean")?.id
    }

    @Test
    fun opensOnUserChannelSwitchesRefreshesAndOpensBook() {
        user("store-channel", gender = 2)
        val tab = host()
        // For this gender-2 user the tab opens on page 1, which lists 2001 and 2002.
        waitFor { books(tab, 1).isNotEmpty() }
        assertEquals(1, tab.mBinding.vpContent.currentItem)
        assertEquals(listOf("2001", "2002"), books(tab, 1))

        // Page 0 is loaded only after switching to it, and it lists 1001, 1002 and 1003.
        tab.mBinding.vpContent.currentItem = 0
        waitFor { books(tab, 0).isNotEmpty() }
        assertEquals(listOf("1001", "1002", "1003"), books(tab, 0))

        // 下拉换一批
        (list(tab, 0)!!.parent as SmartRefreshLayout).autoRefresh()
        // settle inside the wait drives the refresh forward on every poll, until the new batch of
        // two books is listed.
        waitFor { settle(); books(tab, 0).size == 2 }
        assertEquals(listOf("1003", "1001"), books(tab, 0))

        // The first row after the refresh is 1003, so clicking it starts the reader on that book.
        list(tab, 0)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("1003", startedBook())
    }

    @Test
    fun hotWordsRotateAndOpenSearch() {
        user("store-words")
        val tab = host()
        val flipper = tab.mBinding.hotSearchViewFlipper
        // At least two words are needed so that flipping has somewhere to go.
        waitFor { flipper.adapter.count > 1 }
        settle()
        assertTrue(flipper.isFlipping)
        flipper.showNext()   // Robolectric 不派发窗口可见，翻页器自己不走
        settle()

        // The word is read from the child the flipper shows after showNext, before that child is
        // clicked.
        val word = flipper.adapter.getItem(flipper.displayedChild) as String
        (flipper.currentView as ViewGroup).getChildAt(0).performClick()   // 翻页器给每个词包了一层 FrameLayout
        assertEquals(word, shadowOf(activity).nextStartedActivity.getStringExtra("key_keyword"))

        // The search box then opens SearchActivity carrying the same word, the one currently on
        // show.
        tab.mBinding.llSearch.performClick()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component?.className)
        assertEquals(word, search.getStringExtra("key_keyword"))
    }

    @Test
    fun failedHotWordsKeepTheSavedTab() {
        // Binding ServerSocket(0) picks a free port, and use closes it again before the URL is
        // built.
        Api.BASE_URL = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }   // 无人监听，请求都失败
        val tab = host(savedTab = 1)
        // A set errorLiveData marks the failed load, and the pager must still be on the saved tab
        // 1.
        waitFor { tab.mViewModel.errorLiveData.value != null }
        assertEquals(1, tab.mBinding.vpContent.currentItem)
    }

    @Test
    fun continueReadingBannerShowsLastBookAndOpensIt() {
        user("store-banner")
        // The reading history for book 1002, chapter 100201, is saved before the tab is hosted, so
        // the banner has a last book to show.
        runBlocking { AppRepository().addBookHistory(1002, 100201, 0, 10, "", 0).first() }
        val tab = host()
        waitFor { tab.mBinding.llLastRead.visibility == View.VISIBLE }
        assertEquals("星港督军", tab.mBinding.tvBookName.text.toString())
        assertEquals("读到:第一章 警报", tab.mBinding.tvReadChapter.text.toString())
        tab.mBinding.llLastRead.performClick()
        assertEquals("1002", startedBook())
    }

    @Test
    fun strictSelectionIsKeptAndReachesTheList() {
        user("store-god")
        val tab = host()
        waitFor { books(tab, 0).size == 3 }
        // The three-book list comes with the red dot; clicking the switch saves 1 under
        // key_store_last_select_god_book and hides the dot.
        assertEquals(View.VISIBLE, tab.mBinding.vRedDotTip.visibility)   // 书单有严选推荐
        tab.mBinding.llGodSelect.performClick()
        assertEquals(1, SpUtils.getInt("key_store_last_select_god_book"))
        assertEquals(View.GONE, tab.mBinding.vRedDotTip.visibility)
        // The list then narrows to 1001 and 1003.
        waitFor { books(tab, 0).size == 2 }
        assertEquals(listOf("1001", "1003"), books(tab, 0))
        (list(tab, 0)!!.parent as SmartRefreshLayout).autoRefresh()   // 换一批也只在严选的书里换
        // The wait ends on any change from that pair, and the refreshed batch must be just 1003.
        waitFor { settle(); books(tab, 0) != listOf("1001", "1003") }
        assertEquals(listOf("1003"), books(tab, 0))

        // 重新打开书城：开关仍选中，书单按严格选书请求
        val again = host()
        // The second host builds a new activity with a new tab, which must restore the switch from
        // the saved value and request the same two books.
        waitFor { books(again, 0).isNotEmpty() }
        assertTrue(again.mBinding.llGodSelect.isSelected)
        assertEquals(listOf("1001", "1003"), books(again, 0))
    }
}
