/*
 * Shows the book list for one store channel, which is passed as a fragment argument. initView
 * builds the shared request from that channel and the saved strict-pick state. lazyLoadData marks
 * the page as loaded and fetches the first list, and pull-to-refresh asks for the next batch by
 * bumping rec_page. A strict-pick event rewrites view_god and refetches, but only once the lazy
 * load has happened.
 */
package com.zallario.novel.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.zallario.base.base.LazyFragment
import com.zallario.base.utils.SpUtils
import com.zallario.novel.databinding.FragmentBookStoreBinding
import com.zallario.novel.ui.activity.ReadActivity
import com.zallario.novel.ui.adapter.BookListAdapter
import com.zallario.novel.ui.viewmodel.BookStoreViewModel
import com.zalroro.common.bean.req.StoreReq
import eventbus.EventBus

/**
 * 书城某个频道（1 男生 2 女生）的书单：首次加载、下拉换一批，跟随"严格选书"开关
 */
class BookStoreFragment : LazyFragment<FragmentBookStoreBinding, BookStoreViewModel>() {

    companion object {
        private const val KEY_CHANNEL = "key_channel"

        fun newInstance(channel: Int): BookStoreFragment {
            val fgt = BookStoreFragment()
            fgt.arguments = Bundle().apply { putInt(KEY_CHANNEL, channel) }
            return fgt
        }
    }

    /**
     * One request object is shared by the first load, refresh and the strict-pick event, so
     * rec_page and view_god carry over between them.
     */
    private lateinit var mReq: StoreReq
    private val mAdapter = BookListAdapter()
    /**
     * Stays false until lazyLoadData runs, which keeps the strict-pick event from loading a page
     * that isn't shown yet.
     */
    private var isFetchData = false

    override fun initView() {
        // view_god 取书城 Tab 保存的严格选书状态
        mReq = StoreReq(channel = requireArguments().getInt(KEY_CHANNEL, 1),
            view_god = SpUtils.getInt("key_store_last_select_god_book"))
        mBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mBinding.recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            ReadActivity.start(requireContext(), mAdapter.data[position])
        }
        mBinding.refreshLayout.setEnableLoadMore(false)
        mBinding.refreshLayout.setOnRefreshListener {
            // 换一批：rec_page 递增，换掉整个列表
            mReq.rec_page++
            mViewModel.refreshBookStoreList(mReq).observe(viewLifecycleOwner) { list ->
                mAdapter.setList(list)
                mBinding.refreshLayout.finishRefresh()
            }
        }
        // A failed request ends the refresh spinner as failed.
        mViewModel.errorLiveData.observe(viewLifecycleOwner) {
            mBinding.refreshLayout.finishRefresh(false)
        }
        EventBus.get("store_select_god_book_event", Boolean::class.javaObjectType).observe(viewLifecycleOwner) {
            mReq.view_god = if (it) 1 else 0
            if (isFetchData) fetchData()
        }
    }

    override fun lazyLoadData() {
        isFetchData = true
        fetchData()
    }

    /**
     * Replaces the whole list with the channel's list and may post the red-dot event. Each call
     * observes a fresh LiveData from the view model.
     */
    private fun fetchData() {
        mViewModel.fetchBookStoreList(mReq).observe(viewLifecycleOwner) { bean ->
            mAdapter.setList(bean.list)
            // 有严选推荐且用户还没点过开关时，书城 Tab 的开关上显示小红点
            if (bean.has_recommend_v2 == 1 && SpUtils.getBoolean("key_store_god_view_firs_show", true)) {
                EventBus.with<Boolean>("show_store_god_book_red_tip_event").post(true)
            }
        }
    }
}
