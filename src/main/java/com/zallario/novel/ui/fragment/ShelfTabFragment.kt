/*
 * Bookshelf list. The adapter's checkedIds is the edit-mode switch: null while browsing, and a set
 * of selected book ids while editing. A long press enters edit mode, taps then toggle ids, and the
 * check-all and delete events act on that set. exitEdit clears the set and tells the app-wide view
 * model. The shelf loads page by page and reloads whenever updateBookShelf fires.
 */
package com.zallario.novel.ui.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.zallario.base.base.LazyFragment
import com.zallario.base.extension.click
import com.zallario.base.extension.observeEvent
import com.zallario.novel.databinding.FragmentShelfBinding
import com.zallario.novel.ui.activity.ReadActivity
import com.zallario.novel.ui.adapter.BookListAdapter
import com.zallario.novel.ui.viewmodel.BookShelfViewModel
import com.zalroro.common.bean.BookBean
import com.cydetra.novel.reader.application.appViewModel
import com.cydetra.novel.reader.ext.gone
import com.cydetra.novel.reader.ext.visible

/**
 * 书架：点击打开阅读页，长按进入编辑（主页底部换成编辑栏，其“全选”“删除”经事件总线
 * shelf_check_all_event / shelf_delete_event 交给这里）
 */
class ShelfTabFragment : LazyFragment<FragmentShelfBinding, BookShelfViewModel>() {

    private val mAdapter = BookListAdapter()

    companion object {
        fun newInstance(): ShelfTabFragment {
            return ShelfTabFragment()
        }
    }

    override fun initView() {
        ImmersionBar.setStatusBarView(this, mBinding.viewStatusBar)
        mBinding.rvShelf.layoutManager = LinearLayoutManager(requireContext())
        mBinding.rvShelf.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            val book = mAdapter.getItem(position)
            // Outside edit mode a tap opens the book, tagged with the shelf as r_module. In edit
            // mode it only toggles the selection.
            if (mAdapter.checkedIds == null) {
                book.r_module = "shelf"
                ReadActivity.start(requireContext(), book)
            } else {
                toggle(book)
            }
        }
        mAdapter.setOnItemLongClickListener { _, _, position ->
            if (mAdapter.checkedIds == null) {
                mAdapter.checkedIds = mutableSetOf()
                mBinding.tvEditDone.visible()
                appViewModel.bookShelfEdit.postValue(true)
            }
            toggle(mAdapter.getItem(position))
            true
        }
        mBinding.tvEditDone.click { exitEdit() }
        appViewModel.updateBookShelf.observeInFragment(this) { loadShelf() }
        viewLifecycleOwner.observeEvent<Boolean>("shelf_check_all_event") {
            // Adds every id on the list and skips books with a null id. Outside edit mode
            // checkedIds is null, so nothing happens.
            mAdapter.checkedIds?.addAll(mAdapter.data.mapNotNull { it.id })
            upChecked()
        }
        viewLifecycleOwner.observeEvent<Boolean>("shelf_delete_event") {
            val ids = mAdapter.checkedIds
            // Nothing is sent when no book is selected. After a successful delete, edit mode ends
            // and the shelf reloads from page 0.
            if (!ids.isNullOrEmpty()) {
                mViewModel.delBookShelf(ids.joinToString(",")).observe(viewLifecycleOwner) {
                    exitEdit()
                    loadShelf()
                }
            }
        }
    }

    override fun lazyLoadData() {
        loadShelf()
    }

    /** 从第 0 页起依次加载，直到没有更多 */
    private fun loadShelf(page: Int = 0) {
        mViewModel.fetchBookShelfList(page).observe(viewLifecycleOwner) {
            if (page == 0) mAdapter.setList(it.list) else mAdapter.addData(it.list.orEmpty())
            // For example, page 0 with has_more 1 loads page 1 and appends it. The chain stops at
            // the first page whose has_more isn't 1.
            if (it.has_more == 1) loadShelf(page + 1)
        }
    }

    private fun toggle(book: BookBean) {
        val ids = mAdapter.checkedIds ?: return
        val id = book.id ?: return
        // remove returns false when the id was absent, so the same call both unchecks and checks.
        if (!ids.remove(id)) ids.add(id)
        upChecked()
    }

    private fun upChecked() {
        mAdapter.notifyDataSetChanged()
        appViewModel.bookShelfEditNum.postValue(mAdapter.checkedIds?.size ?: 0)
    }

    private fun exitEdit() {
        mAdapter.checkedIds = null
        mBinding.tvEditDone.gone()
        upChecked()
        appViewModel.bookShelfEdit.postValue(false)
    }
}
