/*
 * Shows a paged list of books for the book passed in the intent. onCreate asks the view model for
 * page 0. The observer sets the title, records whether more pages exist, and replaces or appends
 * the list. A scroll listener requests the next page once the list can no longer scroll down, and
 * tapping a row opens that book in ReadActivity.
 */
package com.zallario.novel.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zallario.base.base.BaseActivity
import com.zallario.base.base.BaseViewModel
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zallario.novel.ui.adapter.BookListAdapter
import com.zallario.novel.ui.viewmodel.BookEndViewModel
import com.zalroro.common.bean.BookBean

/**
 * 书末推荐页：读完最后一页后打开，分页列出推荐的书（滑到底取下一页），点书去读
 */
class BookEndRecommendActivity : BaseActivity() {

    companion object {
        private const val KEY_BOOK_BEAN = "key_book_bean"

        fun start(context: Context, book: BookBean) {
            context.startActivity(Intent(context, BookEndRecommendActivity::class.java).putExtra(KEY_BOOK_BEAN, book))
        }
    }

    private val viewModel by lazy { ViewModelProvider(this, BaseViewModel.KoinFactory).get(BookEndViewModel::class.java) }
    private val adapter = BookListAdapter()
    private var page = 0
    /**
     * Gates the scroll listener; it is set only from each response's has_more.
     */
    private var hasMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_end_recommend)
        // A missing extra or a missing id becomes an empty string, which is still sent as the book
        // id.
        val bookId = intent.getParcelableExtra<BookBean>(KEY_BOOK_BEAN)?.id.orEmpty()
        findViewById<View>(R.id.tv_back).click { finish() }
        adapter.setOnItemClickListener { _, _, position -> ReadActivity.start(this, adapter.data[position]) }
        findViewById<RecyclerView>(R.id.rv_books).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Clearing hasMore before the request stops repeated onScrolled calls at the
                    // bottom from firing more fetches until a response sets it again. page is
                    // incremented first, so the first scroll request asks for page 1.
                    if (hasMore && !recyclerView.canScrollVertically(1)) {
                        hasMore = false
                        viewModel.fetchBookEndRecommendList(bookId, ++page)
                    }
                }
            })
        }
        viewModel.bookEndList.observe(this) {
            findViewById<TextView>(R.id.tv_title).text = it.title
            hasMore = it.has_more == 1
            // Page 0 replaces the list and later pages append to it.
            if (page == 0) adapter.setList(it.list) else adapter.addData(it.list)
        }
        viewModel.fetchBookEndRecommendList(bookId, page)
    }
}
