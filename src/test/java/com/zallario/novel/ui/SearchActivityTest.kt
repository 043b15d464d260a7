/*
 * Tests SearchActivity against the test server. The empty box shows a hot list, typing shows
 * suggestions, and submitting shows results, one of which opens the reader. History is stored
 * under KEY_SEARCH_HISTORY as a JSON array, newest first, holding at most twenty entries. setUp
 * stores a fixed uid and builds a fresh activity for each test, and data reads a RecyclerView
 * adapter's list to check what is shown.
 */
package com.zallario.novel.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zallario.base.utils.SpUtils
import com.zallario.novel.testutil.TestServer
import com.zallario.novel.testutil.waitFor
import com.zallario.novel.ui.activity.ReadActivity
import com.zallario.novel.ui.activity.SearchActivity
import com.zallario.novel.ui.viewmodel.SearchViewModel
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.SearchSugBean
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    private lateinit var a: SearchActivity

    @Before
    fun setUp() {
        TestServer.use()
        SpUtils.putString("key_uid", "search-user")
        a = Robolectric.buildActivity(SearchActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)).setup().get()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> data(v: RecyclerView) = (v.adapter as BaseQuickAdapter<T, *>).data

    /**
     * Fires IME_ACTION_SEARCH on the box, the same path as the keyboard's search key.
     */
    private fun submit(text: String) {
        a.mBinding.etSearch.setText(text)
        a.mBinding.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun emptyBoxShowsHotListTypingSuggestsSubmittingFindsAndOpens() {
        val b = a.mBinding
        waitFor { data<BookBean>(b.rvHot).isNotEmpty() }
        assertEquals(View.VISIBLE, b.llDefault.visibility)
        // 2001 is first because the hot list is ordered by reader count, highest first.
        assertEquals("2001", data<BookBean>(b.rvHot)[0].id)   // 读者最多的在前

        // Setting the text alone brings up suggestions; no submit is needed.
        b.etSearch.setText("剑")
        waitFor { b.rvSug.visibility == View.VISIBLE }
        assertEquals(listOf("青灯问剑录"), data<SearchSugBean>(b.rvSug).map { it.text })

        b.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { data<BookBean>(b.rvResult).isNotEmpty() }
        assertEquals(View.GONE, b.rvSug.visibility)
        assertEquals(View.VISIBLE, b.refreshResult.visibility)
        assertEquals(listOf("1001"), data<BookBean>(b.rvResult).map { it.id })

        // Gives posted layout work 100 ms of clock before the view holder for the first result is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        b.rvResult.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val read = shadowOf(a).nextStartedActivity
        assertEquals(ReadActivity::class.java.name, read.component?.className)
        assertEquals("1001", read.getParcelableExtra<BookBean>("key_book_bean")?.id)
    }

    @Test
    fun keywordFromStoreKeepsEarlierHistory() {
        // An older entry stored beforehand must survive a search started from the keyword extra.
        SpUtils.putString(SearchViewModel.KEY_SEARCH_HISTORY, "[\"旧词\"]")
        Robolectric.buildActivity(SearchActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("key_keyword", "剑")).setup()
        waitFor { SpUtils.getString(SearchViewModel.KEY_SEARCH_HISTORY).contains("剑") }
        // The keyword from key_keyword is searched on opening and placed ahead of the older entry.
        assertEquals("[\"剑\",\"旧词\"]", SpUtils.getString(SearchViewModel.KEY_SEARCH_HISTORY))
    }

    @Test
    fun historyKeepsNewestTwentyAndClears() {
        val b = a.mBinding
        // 21 submissions, each waited on until stored; with a cap of 20 the oldest, 词1, is
        // dropped, leaving 词21 first and 词2 last.
        for (i in 1..21) {
            submit("词$i")
            waitFor { SpUtils.getString(SearchViewModel.KEY_SEARCH_HISTORY).contains("\"词$i\"") }
        }
        // Emptying the box switches back to the default view, where the history list is shown.
        b.etSearch.setText("")
        waitFor { data<String>(b.rvHistory).size == 20 }
        assertEquals(View.VISIBLE, b.llHistory.visibility)
        assertEquals("词21", data<String>(b.rvHistory).first())
        assertEquals("词2", data<String>(b.rvHistory).last())

        b.tvClearHistory.performClick()
        // The history section hides as soon as the button is clicked; the stored array becomes
        // empty afterwards.
        assertEquals(View.GONE, b.llHistory.visibility)
        waitFor { SpUtils.getString(SearchViewModel.KEY_SEARCH_HISTORY) == "[]" }
        submit("新词")
        // After clearing, one new search gives a one-entry array.
        waitFor { SpUtils.getString(SearchViewModel.KEY_SEARCH_HISTORY) == "[\"新词\"]" }
    }
}
