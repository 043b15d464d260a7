/*
 * Search screen with three mutually exclusive panes: default (history plus the hot list),
 * suggestions, and paged results. A text watcher shows the default pane for empty input or fetches
 * suggestions for new text. Submitting by button, keyboard, history row or suggestion goes through
 * search(), which records the keyword, resets paging, saves history and fetches page 0. Suggestion
 * and result responses are checked against mKeyword so that stale ones are dropped.
 */
package com.zallario.novel.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zallario.novel.databinding.ActivitySearchBinding
import com.zallario.novel.ui.adapter.BookListAdapter
import com.zallario.novel.ui.viewmodel.SearchViewModel
import com.zalroro.common.bean.SearchSugBean
import com.cydetra.novel.reader.ext.gone
import com.cydetra.novel.reader.ext.visible

/**
 * 搜索：输入框为空时展示搜索历史和热搜榜，输入时展示联想词，提交后分页展示结果
 */
class SearchActivity : BaseVmActivity<ActivitySearchBinding, SearchViewModel>() {

    companion object {
        private const val KEY_KEYWORD = "key_keyword"

        fun start(context: Context, keyword: String? = null) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra(KEY_KEYWORD, keyword)
            context.startActivity(intent)
        }
    }

    private val mHistoryAdapter = WordAdapter<String> { it }
    private val mSugAdapter = WordAdapter<SearchSugBean> { it.text }
    private val mHotAdapter = BookListAdapter()
    private val mResultAdapter = BookListAdapter()
    private var mKeyword = "" // 已提交的搜索词
    /**
     * Zero-based result page; search() resets it and load-more increments it before calling
     * fetchResult.
     */
    private var mPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding.rvHistory.init(mHistoryAdapter, GridLayoutManager(this, 3))
        mBinding.rvSug.init(mSugAdapter)
        mBinding.rvHot.init(mHotAdapter)
        mBinding.rvResult.init(mResultAdapter)
        mHistoryAdapter.setOnItemClickListener { _, _, position -> search(mHistoryAdapter.data[position]) }
        mSugAdapter.setOnItemClickListener { _, _, position -> search(mSugAdapter.data[position].text) }
        mHotAdapter.setOnItemClickListener { _, _, position -> ReadActivity.start(this, mHotAdapter.data[position]) }
        mResultAdapter.setOnItemClickListener { _, _, position -> ReadActivity.start(this, mResultAdapter.data[position]) }
        // Only load-more is enabled on the results pane; pull-to-refresh is off.
        mBinding.refreshResult.setEnableRefresh(false)
        mBinding.refreshResult.setOnLoadMoreListener {
            mPage++
            fetchResult()
        }
        // Any view model error ends the pending load-more as failed.
        mViewModel.errorLiveData.observe(this) { mBinding.refreshResult.finishLoadMore(false) }
        mBinding.tvBack.click { finish() }
        mBinding.tvSearch.click { search(mBinding.etSearch.text.toString()) }
        mBinding.tvClearHistory.click {
            mViewModel.clearHistory()
            mHistoryAdapter.setList(null)
            mBinding.llHistory.gone()
        }
        mBinding.etSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(v.text.toString())
            // The listener consumes only the search action, so other editor actions keep their
            // default handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        mBinding.etSearch.doAfterTextChanged {
            val input = it.toString().trim()
            when {
                input.isEmpty() -> showDefault()
                // Text equal to the submitted keyword triggers nothing, which covers the setText
                // call inside search().
                input != mKeyword -> fetchSug(input)
            }
        }
        mViewModel.fetchBookHotSearchList(0).observe(this) { mHotAdapter.setList(it.list) }
        val keyword = intent.getStringExtra(KEY_KEYWORD)
        // 先读出搜索历史，带词进来的首次搜索才不会把它存成只有这一个词
        if (keyword.isNullOrEmpty()) showDefault() else mViewModel.queryLocalHistory().observe(this) { search(keyword) }
    }

    private fun showDefault() {
        // Clearing the keyword lets retyping the previous search word fetch suggestions again.
        mKeyword = ""
        show(mBinding.llDefault)
        mViewModel.queryLocalHistory().observe(this) {
            mHistoryAdapter.setList(it)
            if (it.isEmpty()) mBinding.llHistory.gone() else mBinding.llHistory.visible()
        }
    }

    private fun fetchSug(input: String) {
        mViewModel.fetchSearchSugList(0, input).observe(this) {
            // 回来时输入已变或已提交搜索，就不再展示
            if (mBinding.etSearch.text.toString().trim() == input && input != mKeyword) {
                mSugAdapter.setList(it.list)
                show(mBinding.rvSug)
            }
        }
    }

    private fun search(input: String) {
        val keyword = input.trim()
        if (keyword.isEmpty()) return
        // mKeyword is set before setText, so the text watcher fired by setText sees input equal to
        // mKeyword and fetches no suggestions.
        mKeyword = keyword
        mPage = 0
        mBinding.etSearch.setText(keyword)
        mBinding.etSearch.setSelection(keyword.length)
        mViewModel.saveHistory(keyword)
        // Old results are cleared at once, so the previous keyword's rows are not shown while page
        // 0 loads.
        mResultAdapter.setList(null)
        show(mBinding.refreshResult)
        fetchResult()
    }

    private fun fetchResult() {
        // The keyword is captured per request. A response whose keyword no longer matches
        // mKeyword, such as page 1 of "a" arriving after a search for "b", is dropped.
        val keyword = mKeyword
        mViewModel.fetchBookSearchList(mPage, keyword).observe(this) {
            if (keyword != mKeyword) return@observe
            // Page 0 replaces the list and later pages append; a null list on a later page appends
            // nothing.
            if (mPage == 0) mResultAdapter.setList(it.list) else mResultAdapter.addData(it.list.orEmpty())
            mBinding.refreshResult.finishLoadMore()
            // Load-more stays on only while the response reports has_more == 1.
            mBinding.refreshResult.setEnableLoadMore(it.has_more == 1)
        }
    }

    /** 默认区、联想词、结果三者只显示一个 */
    private fun show(view: View) {
        // For example, show(rvSug) makes rvSug visible and hides llDefault and refreshResult.
        for (v in arrayOf(mBinding.llDefault, mBinding.rvSug, mBinding.refreshResult)) {
            if (v == view) v.visible() else v.gone()
        }
    }

    private fun RecyclerView.init(adapter: RecyclerView.Adapter<*>,
                                  manager: RecyclerView.LayoutManager = LinearLayoutManager(context)) {
        layoutManager = manager
        this.adapter = adapter
    }

    /** 一行一个词（历史、联想词） */
    private class WordAdapter<T>(private val word: (T) -> String) :
        BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_search_word) {
        override fun convert(holder: BaseViewHolder, item: T) {
            holder.setText(R.id.tv_word, word(item))
        }
    }
}
