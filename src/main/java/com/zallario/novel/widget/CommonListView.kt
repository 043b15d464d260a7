/*
 * Stacks a full-size error TextView over a SmartRefreshLayout that holds the RecyclerView. Callers
 * set the adapter and the refresh and load-more callbacks, then call init(). After each request
 * they report back through setDataList or showError, which end the header or footer animation and
 * choose between the list, the no-more footer and the error page.
 */
package com.zallario.novel.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper
import com.zallario.novel.R

/**
 * 下拉刷新、上拉加载（头部、底部只有文字）的通用列表；列表为空时请求失败显示错误页，点击重试
 */
@Suppress("UNCHECKED_CAST")
class CommonListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val refreshLayout = SmartRefreshLayout(context)
    val recyclerView = RecyclerView(context)
    private val errorView = textView(R.string.common_list_error)
    /**
     * Must be set through setAdapter before init, setDataList or showError, or those calls throw.
     */
    private lateinit var mAdapter: BaseQuickAdapter<Any, *>
    /**
     * No-op defaults, so a pull or a retry before the callback is set does nothing.
     */
    private var refreshFunction: () -> Unit = {}
    private var loadMoreFunction: () -> Unit = {}

    init {
        refreshLayout.setRefreshHeader(RefreshHeaderWrapper(textView(R.string.common_list_refreshing)))
        val footerView = textView(R.string.common_list_loading)
        // Returning true tells the layout that this footer handles the no-more state itself, by
        // swapping its text.
        refreshLayout.setRefreshFooter(object : RefreshFooterWrapper(footerView) {
            override fun setNoMoreData(noMoreData: Boolean): Boolean {
                footerView.setText(if (noMoreData) R.string.common_list_no_more else R.string.common_list_loading)
                return true
            }
        })
        refreshLayout.addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(refreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        errorView.visibility = GONE
        errorView.setOnClickListener {
            errorView.visibility = GONE
            refreshFunction()
        }
        // Added last, so it draws above the list and hides it when visible.
        addView(errorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    private fun textView(text: Int) = TextView(context).apply {
        setText(text)
        gravity = Gravity.CENTER
    }

    fun setAdapter(adapter: BaseQuickAdapter<*, *>) {
        // Because of the unchecked cast, lists passed to setDataList must hold the adapter's real
        // item type.
        mAdapter = adapter as BaseQuickAdapter<Any, *>
    }

    fun setEnableLoadMore(enable: Boolean) {
        refreshLayout.setEnableLoadMore(enable)
    }

    fun setRefreshFunction(function: () -> Unit) {
        refreshFunction = function
    }

    fun setLoadMoreFunction(function: () -> Unit) {
        loadMoreFunction = function
    }

    fun init() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mAdapter
        refreshLayout.setOnRefreshListener { refreshFunction() }
        refreshLayout.setOnLoadMoreListener { loadMoreFunction() }
    }

    /**
     * isRefresh 为 true 时替换整个列表，否则追加；追加的一页为空表示没有更多
     */
    fun setDataList(list: List<*>, isRefresh: Boolean) {
        errorView.visibility = GONE
        if (isRefresh) {
            mAdapter.setList(list as List<Any>)
            refreshLayout.finishRefresh()
            // Clears a no-more state left by an earlier empty page, so load more works again after
            // a refresh.
            refreshLayout.resetNoMoreData()
        } else if (list.isEmpty()) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        } else {
            mAdapter.addData(list as List<Any>)
            refreshLayout.finishLoadMore()
        }
    }

    fun showError() {
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        // With items on screen, a failure only stops the animations and keeps the list; the error
        // page appears only over an empty list.
        if (mAdapter.data.isEmpty()) {
            errorView.visibility = VISIBLE
        }
    }
}
