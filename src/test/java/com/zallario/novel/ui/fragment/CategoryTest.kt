/*
 * Robolectric tests of the category tab screen, run against the local test server. Each test hosts
 * a CategoryTabFragment, either through open() or through CategoryTabActivity. It waits for the
 * BookCategoryFragment page of one channel, then taps filter chips, buttons or list rows. It
 * checks the adapter rows, the book ids shown, view visibility and the activities started. Loads
 * are asynchronous, so every check polls with waitFor, and the main looper is idled before views
 * are read.
 */
package com.zallario.novel.ui.fragment

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zallario.novel.app.api.Api
import com.zallario.novel.app.repo.AppRepository
import com.zallario.novel.testutil.TestServer
import com.zallario.novel.testutil.waitFor
import com.zallario.novel.ui.activity.CategoryTabActivity
import com.zallario.novel.ui.activity.ReadActivity
import com.zallario.novel.ui.activity.SearchActivity
import com.zallario.novel.ui.adapter.BookCategoryAdapter
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.CategoryBookData
import com.zalroro.common.bean.CategoryEmptyData
import com.zalroro.common.bean.CategoryLabelData
import com.zalroro.common.bean.CategoryOptionData
import com.zalroro.common.bean.CategoryThemeData
import com.zalroro.common.bean.ICategoryType
import com.zalroro.common.bean.req.CategoryReq
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.hgj.jetpackmvvm.ext.util.toJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CategoryTest {
    @get:Rule
    val name = TestName()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Used directly to set state before a screen opens, such as the gender choice or the reading
     * history.
     */
    private val repo = AppRepository()

    @Before
    fun user() {
        TestServer.use()
        // Each test gets its own user id, e.g.
        // category_filtersReloadMatchingBooksAndAreRemembered, so nothing stored per user id
        // carries over between tests.
        SpUtils.putString("key_uid", "category_" + name.methodName)
    }

    /**
     * A fragment that is not a CategoryTabFragment is still added, but the cast then throws
     * ClassCastException.
     */
    private fun open(fragment: Fragment = CategoryTabFragment.newInstance()): CategoryTabFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment and creates its view before open returns, so callers can
        // read mBinding straight away.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment as CategoryTabFragment
    }

    /**
     * The pages are child fragments that appear only after the tab has loaded. The lambda queries
     * the fragment manager again on each poll and waits until a page with the given key_channel
     * exists.
     */
    private fun CategoryTabFragment.page(channel: Int): BookCategoryFragment {
        val pages = { childFragmentManager.fragments.filterIsInstance<BookCategoryFragment>() }
        waitFor { pages().any { it.requireArguments().getInt("key_channel") == channel } }
        return pages().first { it.requireArguments().getInt("key_channel") == channel }
    }

    /**
     * The adapter's own data list, in display order; books keeps only the book rows and maps them
     * to their BookBean.
     */
    private val BookCategoryFragment.rows get() = (mBinding.commonList.recyclerView.adapter as BookCategoryAdapter).data
    private val BookCategoryFragment.books get() = rows.filterIsInstance<CategoryBookData>().map { it.bookBean }

    /**
     * Passes only when the shown ids equal the given ids in the same order. With no ids it also
     * requires a CategoryEmptyData row, so an empty result is not confused with a list that has
     * not loaded yet.
     */
    private fun BookCategoryFragment.awaitBooks(vararg ids: String) = waitFor {
        books.map { it.id } == ids.toList() && (ids.isNotEmpty() || rows.any { it is CategoryEmptyData })
    }

    /**
     * Maps a row to the filter key its chips set: "theme" for theme rows, the row's search_field
     * for label and option rows, and "" for every other row, which therefore never matches a field
     * name.
     */
    private fun field(row: ICategoryType) = when (row) {
        is CategoryThemeData -> "theme"
        is CategoryLabelData -> row.labelListBean.search_field
        is CategoryOptionData -> row.selectConfigBean.search_field
        else -> ""
    }

    /** The chips of a filter row, as shown. */
    private fun BookCategoryFragment.chips(field: String): List<TextView> {
        val rv = mBinding.commonList.recyclerView
        val pos = rows.indexOfFirst { field(it) == field }
        // Off-screen rows have no view holder. Scrolling and then idling the main looper lets the
        // RecyclerView lay out and bind the row, so that findViewHolderForAdapterPosition does not
        // return null.
        rv.scrollToPosition(pos)
        shadowOf(Looper.getMainLooper()).idle()
        // The chips are the TextView children of ll_options, in the order they are shown.
        val options = rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<LinearLayout>(R.id.ll_options)
        return (0 until options.childCount).map { options.getChildAt(it) as TextView }
    }

    /**
     * Clicks the first chip with exactly this text; if no chip has it, first throws
     * NoSuchElementException.
     */
    private fun BookCategoryFragment.tap(field: String, text: String) = chips(field).first { it.text == text }.performClick()

    /**
     * Runs the main-looper tasks due within the next two seconds of fake time, such as the delayed
     * steps of the refresh layout.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Records the book as read, with chapter id bookId + "01" (for "1002" that is 100201), and
     * blocks until the repository's first emission.
     */
    private fun read(bookId: String) = runBlocking { repo.addBookHistory(bookId.toLong(), (bookId + "01").toLong(), 0, 1, "", 0).first() }

    @Test
    fun opensOnUserChannelWithFiltersAndBooks() {
        // The gender is stored before the screen opens, so the tab starts on channel 2 rather than
        // channel 1.
        runBlocking { repo.userGenderSelect(2, "").first() }
        val tab = open()
        val page = tab.page(2)
        page.awaitBooks("2001", "2002")
        // Channel 2 is the second page of the view pager.
        assertEquals(1, tab.mBinding.vpContent.currentItem)
        assertEquals(listOf(1, 2, 2, 2, 3, 3, 4, 4), page.rows.map { it.itemType })
        // The back icon stays hidden when the fragment is opened on its own. It shows only when
        // CategoryTabActivity opens it with a tag, as tagOpensCategoryPageWithFilterAndBack
        // checks.
        assertEquals(View.GONE, tab.mBinding.ivBack.visibility)
    }

    @Test
    fun filtersReloadMatchingBooksAndAreRemembered() {
        val page = open().page(1)
        page.awaitBooks("1001", "1002", "1003")
        // Role 少年 alone leaves only 1001.
        page.tap("role", "少年")
        page.awaitBooks("1001")
        page.tap("words_range", "100万字以上")
        page.awaitBooks()
        // Tapping the selected chip again drops that filter. With only the word-count filter left,
        // the list is 1002.
        page.tap("role", "少年")
        page.awaitBooks("1002")
        page.tap("is_finished", "连载中")
        page.awaitBooks()
        // 情节、题材重选时其余筛选清空
        page.tap("plot", "探案")
        page.awaitBooks("1003")
        page.tap("style", "热血")
        page.awaitBooks()
        page.tap("theme", "玄幻")
        page.awaitBooks("1001")
        // A new tab fragment restores the last filters used on channel 1: it shows 1001 again with
        // 玄幻 selected.
        val again = open().page(1)
        again.awaitBooks("1001")
        assertTrue(again.chips("theme").first { it.text == "玄幻" }.isSelected)
    }

    @Test
    fun refreshAndLoadMoreAfterFilterChange() {
        // Seeds the saved request for channel 1 (the key ends in the channel number), so the page
        // opens already filtered by style 热血.
        SpUtils.putString("key_last_request_category_params1", CategoryReq(style = "热血", channel = 1).toJson())
        val page = open().page(1)
        page.awaitBooks("1001")
        assertTrue(page.chips("style").first { it.text == "热血" }.isSelected)
        // Tapping the preselected chip clears it, and all three books come back.
        page.tap("style", "热血")
        page.awaitBooks("1001", "1002", "1003")
        // 加载更多接在新书单的最后一本之后：没有更多
        val refresh = page.mBinding.commonList.refreshLayout
        // autoLoadMore returns true only if the refresh layout starts loading.
        assertTrue(refresh.autoLoadMore())
        settle()
        // settle runs inside the poll because the state returns to None through delayed
        // main-looper tasks.
        waitFor { settle(); refresh.state == RefreshState.None }
        assertEquals(listOf("1001", "1002", "1003"), page.books.map { it.id })
        assertEquals("没有更多了", (refresh.refreshFooter!!.view as TextView).text.toString())
        // After 1002 is recorded as read, the refreshed list must mark it with is_gray 1 while
        // keeping all three books.
        read("1002")
        assertTrue(refresh.autoRefresh())
        settle()
        waitFor { page.books.size == 3 && page.books[1].is_gray == 1 }
    }

    @Test
    fun godSwitchFiltersAndOffersJumpToUnread() {
        // The saved god switch makes the tab open with that filter on, which leaves 1001 and 1003.
        SpUtils.putInt("key_category_last_select_god_book", 1)
        // Reading 1001 first gives an unread book to jump to, which is why the red dot and
        // llTurnUnread appear.
        read("1001")
        val tab = open()
        val page = tab.page(1)
        page.awaitBooks("1001", "1003")
        assertTrue(tab.mBinding.llGodSelect.isSelected)
        waitFor { tab.mBinding.vRedDotTip.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, page.mBinding.llTurnUnread.visibility)
        // Jumping to unread drops the read book 1001.
        page.mBinding.llTurnUnread.performClick()
        page.awaitBooks("1003")
        // Turning the switch off shows all books, saves 0 and hides both unread hints.
        tab.mBinding.llGodSelect.performClick()
        page.awaitBooks("1001", "1002", "1003")
        assertEquals(0, SpUtils.getInt("key_category_last_select_god_book"))
        assertEquals(View.GONE, page.mBinding.llTurnUnread.visibility)
        assertEquals(View.GONE, tab.mBinding.vRedDotTip.visibility)
    }

    @Test
    fun tagOpensCategoryPageWithFilterAndBack() {
        val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Starts from a plain activity; the intent it records is then used to build the real
        // CategoryTabActivity.
        CategoryTabActivity.start(from, "烧脑", "tag_a", 1)
        val intent = shadowOf(from).nextStartedActivity
        val activity = Robolectric.buildActivity(CategoryTabActivity::class.java, intent).setup().get()
        // The activity holds the tab fragment as its only fragment.
        val tab = activity.supportFragmentManager.fragments[0] as CategoryTabFragment
        val page = tab.page(1)
        page.awaitBooks("1003")
        // The tag opens as the first style chip, already selected, and filters the list to 1003.
        assertTrue(page.chips("style")[0].let { it.text == "烧脑" && it.isSelected })
        assertEquals(View.VISIBLE, tab.mBinding.ivBack.visibility)
        tab.mBinding.ivBack.performClick()
        assertTrue(activity.isFinishing)
        // 类型不认识的标签：打开不带筛选的分类页
        CategoryTabActivity.start(from, "烧脑", "", 1)
        val plain = Robolectric.buildActivity(CategoryTabActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        (plain.supportFragmentManager.fragments[0] as CategoryTabFragment).page(1).awaitBooks("1001", "1002", "1003")
    }

    @Test
    fun bookOpensReaderAndSearchIconOpensSearch() {
        val tab = open()
        val page = tab.page(1)
        page.awaitBooks("1001", "1002", "1003")
        val rv = page.mBinding.commonList.recyclerView
        val pos = page.rows.indexOfFirst { it is CategoryBookData && it.bookBean.id == "1002" }
        // The row is scrolled into view and laid out first, because only a bound view holder can
        // be clicked.
        rv.scrollToPosition(pos)
        shadowOf(Looper.getMainLooper()).idle()
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        val read = shadowOf(app).nextStartedActivity
        assertEquals(ReadActivity::class.java.name, read.component!!.className)
        // The reader receives the clicked book as a Parcelable under key_book_bean.
        assertEquals("1002", read.getParcelableExtra<BookBean>("key_book_bean")!!.id)
        tab.mBinding.ivSearch.performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun serverErrorShowsErrorView() {
        // Port 0 picks a free port. Stopping the server at once leaves a base URL where no server
        // listens, so the first load fails.
        Api.BASE_URL = ApiServer.start(0).also { it.stop() }.baseUrl
        val page = open().page(1)
        // Depends on the error TextView being the second child of commonList; a change in that
        // layout order breaks the cast.
        val error = page.mBinding.commonList.getChildAt(1) as TextView
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.common_list_error), error.text)
        // 点击重试
        TestServer.use()
        error.performClick()
        page.awaitBooks("1001", "1002", "1003")
        assertEquals(View.GONE, error.visibility)
    }
}
