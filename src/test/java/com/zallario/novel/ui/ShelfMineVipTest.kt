/*
 * Robolectric tests for the shelf tab, the main screen's shelf edit bar, the mine page and the VIP
 * centre, each run against TestServer as a new uid. Fragments are hosted in a bare
 * AppCompatActivity through host, while the edit bar test builds MainActivity itself and switches
 * it to tab 2 over EventBus. Data is seeded through the Koin-provided AppRepository or
 * ReadViewModel. The UI is polled with waitFor until it reflects that data, and results are
 * checked against what the repository fetches back. The VIP test turns on BillingService's paid
 * test answer and sets it back to false in a finally block.
 */
package com.zallario.novel.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import billing.BillingService
import com.cydetra.novel.reader.application.appViewModel
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zallario.novel.app.repo.AppRepository
import com.zallario.novel.testutil.TestServer
import com.zallario.novel.testutil.waitFor
import com.zallario.novel.ui.activity.MainActivity
import com.zallario.novel.ui.activity.ReadActivity
import com.zallario.novel.ui.activity.VipCenterActivity
import com.zallario.novel.ui.adapter.BookListAdapter
import com.zallario.novel.ui.fragment.MineFragment
import com.zallario.novel.ui.fragment.ShelfTabFragment
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zalroro.common.bean.BookBean
import com.zalroro.common.http.UserManager
import eventbus.EventBus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShelfMineVipTest {
    /**
     * A getter rather than a stored value, so every access resolves the repository from whatever
     * GlobalContext holds at that moment.
     */
    private val repo get() = GlobalContext.get().get<AppRepository>()

    @Before
    fun setUp() {
        TestServer.use()
        // System.nanoTime makes the uid differ for each test, so every test starts as a user that
        // no earlier test has touched.
        SpUtils.putString("key_uid", "shelf-${System.nanoTime()}")
    }

    /**
     * setup() takes the activity through create, start and resume, and commitNow adds the fragment
     * at once, so the fragment's view exists when this returns; callers reach the activity only
     * through the fragment.
     */
    private fun <F : Fragment> host(fragment: F): F {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** 布局后取第 i 行 */
    private fun RecyclerView.row(i: Int): View {
        // Lays the list out at a fixed 1080x1920 so the RecyclerView binds its rows; without this
        // pass findViewHolderForAdapterPosition returns null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        // Position i must be a row that fits in the 1920-pixel height, otherwise the holder is
        // null and the !! throws.
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Hosts a new shelf, adds each id with an empty second argument, and returns the fragment with
     * its list once the adapter shows exactly ids.size books; duplicate ids would leave that count
     * unmet.
     */
    private fun shelfWith(vararg ids: String): Pair<ShelfTabFragment, RecyclerView> {
        val fragment = host(ShelfTabFragment.newInstance())
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.rv_shelf)
        // 阅读页加入书架后发 updateBookShelf，书架随之刷新
        val read = GlobalContext.get().get<ReadViewModel>()
        ids.forEach { read.addBookShelf(it, "") }
        waitFor { rv.adapter!!.itemCount == ids.size }
        return fragment to rv
    }

    @Test
    fun shelfListsAddedBooksAndTapOpensReader() {
        val (fragment, rv) = shelfWith("1001", "1002")
        // The ids are compared as a set, so the order in which the shelf lists the two books does
        // not matter.
        val books = (rv.adapter as BookListAdapter).data
        assertEquals(setOf("1001", "1002"), books.map { it.id }.toSet())
        // books[1] comes from the same adapter data as row 1, so the started ReadActivity must
        // carry that row's BookBean under key_book_bean whatever the order.
        rv.row(1).performClick()
        val intent = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(ReadActivity::class.java.name, intent.component!!.className)
        assertEquals(books[1].id, intent.getParcelableExtra<BookBean>("key_book_bean")!!.id)
    }

    @Test
    fun mainScreenEditBarCountsSelectsAllAndDeletesFromServerShelf() {
        // Three books go on the server shelf through the repository, and first() waits for each
        // add before MainActivity loads the shelf.
        runBlocking { listOf("1001", "1002", "1003").forEach { repo.addBookShelf(it, "").first() } }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Index 2 is the shelf tab; the list below is found only after the switch.
        EventBus.with<Int>("main_change_tab_event").post(2)
        val rv = main.findViewById<RecyclerView>(R.id.rv_shelf)
        waitFor { rv.adapter!!.itemCount == 3 }
        // A long press enters edit mode with the pressed book selected, which the bar shows as
        // 删除(1).
        rv.row(0).performLongClick()
        waitFor { main.mBinding.rlShelfEdit.visibility == View.VISIBLE && main.mBinding.tvDeleteNum.text == "删除(1)" }
        // Check-all selects all three books, so the label becomes 删除(3).
        main.mBinding.llCheckAll.performClick()
        waitFor { main.mBinding.tvDeleteNum.text == "删除(3)" }
        // Deleting closes the bar; the server shelf's page 0 must then be empty, and a null list
        // counts as zero.
        main.mBinding.llDeleteShelf.performClick()
        waitFor { main.mBinding.rlShelfEdit.visibility != View.VISIBLE }
        assertEquals(0, runBlocking { repo.fetchBookShelfList(0).first().list.orEmpty().size })
    }

    @Test
    fun mineShowsProfileAndOpensVipCentre() {
        // tv_nick_name starts empty, so any text means the profile request has landed and can be
        // compared with the repository's nickname.
        val view = host(MineFragment.newInstance()).requireView()
        val nickName = view.findViewById<TextView>(R.id.tv_nick_name)
        waitFor { nickName.text.isNotEmpty() }
        assertEquals(runBlocking { repo.fetchUserProfile().first() }.nickname, nickName.text.toString())
        // The new uid from setUp is expected to have no membership, shown as 未开通会员.
        assertEquals("未开通会员", view.findViewById<TextView>(R.id.tv_vip_type).text.toString())
        view.findViewById<View>(R.id.tv_open_vip).performClick()
        val intent = shadowOf(view.context as AppCompatActivity).nextStartedActivity
        assertEquals(VipCenterActivity::class.java.name, intent.component!!.className)
    }

    @Test
    fun vipPurchaseEndsUnpaidAndOnlyAPaidAnswerPostsSuccess() {
        // The expected product list is fetched separately, and the wait requires it to be
        // non-empty so an empty list cannot pass the count check trivially.
        val activity = Robolectric.buildActivity(VipCenterActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_product)
        val products = runBlocking { repo.fetchVipCenterData().first() }.product_list
        waitFor { products.isNotEmpty() && rv.adapter!!.itemCount == products.size }
        var success = false
        // The observer is bound to the activity's lifecycle and keeps the last value posted on
        // open_vip_success.
        EventBus.with<Boolean>("open_vip_success").observe(activity) { success = it }
        // With BillingService's default answer, the first purchase ends with the 支付未完成 toast.
        rv.row(0).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "支付未完成" }
        // The profile is reloaded into UserManager, so the check sees the server's state after the
        // unpaid attempt: not VIP, no success posted and the activity still open.
        UserManager.upUserInfo(runBlocking { repo.fetchUserProfile().first() })
        assertFalse(success || UserManager.isVip || activity.isFinishing)
        try {
            // A paid answer for the second product must both post success and finish the activity;
            // rv.row(1) needs at least two products. The finally block resets the answer even when
            // the wait fails.
            BillingService.answerForTest(true)
            rv.row(1).performClick()
            waitFor { success && activity.isFinishing }
        } finally {
            BillingService.answerForTest(false)
        }
    }
}
