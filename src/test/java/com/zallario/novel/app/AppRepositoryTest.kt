/*
 * Exercises each AppRepository area, and one MainViewModel path, against the test server, whose
 * fixed book data makes the expected ids exact. Repository and view model are both taken from
 * Koin's global context. Each repository call returns a flow, and first() inside runBlocking waits
 * for its single reply. setUp points the app at the server and stores a fresh uid per test.
 */
package com.zallario.novel.app

import com.zallario.base.utils.SpUtils
import com.zallario.novel.app.repo.AppRepository
import com.zallario.novel.testutil.TestServer
import com.zallario.novel.testutil.waitFor
import com.zallario.novel.ui.viewmodel.MainViewModel
import com.zalroro.common.bean.req.CategoryReq
import com.zalroro.common.bean.req.StoreReq
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import rxhttp.wrapper.exception.ParseException

/** Each repository area through the Koin-created AppRepository against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppRepositoryTest {
    private val repo: AppRepository get() = GlobalContext.get().get()

    @Before
    fun setUp() {
        TestServer.use()
        // nanoTime makes the uid unique per test, so shelf entries stored on the server under one
        // uid never show up in another test.
        SpUtils.putString("key_uid", "repo-" + System.nanoTime())
    }

    @Test
    fun storeListIsTheChannelsBooksAndStrictSelectionKeepsHighScores() = runBlocking {
        val male = repo.fetchBookStoreList(StoreReq(channel = 1)).first().list
        assertEquals(listOf("1001", "1002", "1003"), male.map { it.id })
        // view_god = 1 removes 1002 from channel 1's list and keeps 1001 and 1003 in their order.
        val strict = repo.fetchBookStoreList(StoreReq(channel = 1, view_god = 1)).first().list
        assertEquals(listOf("1001", "1003"), strict.map { it.id })
    }

    @Test
    fun categoryFilterKeepsMatchingBooks() = runBlocking {
        val bean = repo.fetchCategoryData(CategoryReq(channel = 1, theme = "科幻")).first()
        assertEquals(listOf("1002"), bean.book_list!!.map { it.id })
        assertTrue(bean.category.theme_list!!.list.any { it.text == "科幻" })
    }

    @Test
    fun searchFindsByAuthorAndSuggestsNames() = runBlocking {
        assertEquals(listOf("2001"), repo.fetchBookSearchList(0, "云栖").first().list!!.map { it.id })
        assertTrue(repo.fetchSearchSugList(0, "星港").first().list!!.any { it.text.contains("星港督军") })
        // An empty keyword gives a null or empty list rather than an error.
        assertTrue(repo.fetchBookSearchList(0, "").first().list.isNullOrEmpty())
    }

    @Test
    fun shelfAddListDelete() = runBlocking {
        repo.addBookShelf("1001", "t").first()
        repo.addBookShelf("2002", "t").first()
        // Compared as a set, since the shelf's order is not part of what is checked.
        assertEquals(setOf("1001", "2002"), repo.fetchBookShelfList(0).first().list!!.map { it.id }.toSet())
        repo.delBookShelf("1001").first()
        assertEquals(listOf("2002"), repo.fetchBookShelfList(0).first().list!!.map { it.id })
    }

    @Test
    fun chapterListWholeAndPaged() = runBlocking {
        val all = repo.fetchBookChapterList("1001", 0).first().list!!
        assertEquals(5, all.size)
        assertEquals("100101", all.first().id)
        // Page 1 with size 2 equals items 2 and 3 of the whole list, so pages count from 0. This
        // call takes the coroutine scope and returns a value that is awaited.
        val page = repo.fetchBookChapterListWithPage("1001", 1, 2, this).await().list!!
        assertEquals(all.subList(2, 4), page)
    }

    @Test
    fun serverErrorCodeReachesErrorLiveData() {
        val vm: MainViewModel = GlobalContext.get().get()
        // For chapter list "9999" the server answers with error code 1001, which the view model
        // posts to errorLiveData as a ParseException. The reply comes off the main thread, so the
        // test waits.
        vm.getChapterListWithPage("9999")
        waitFor { vm.errorLiveData.value != null }
        assertEquals(1001, (vm.errorLiveData.value as ParseException).code)
    }
}
