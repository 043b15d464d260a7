/*
 * Shows a channel's book category screen: a stack of filter rows (theme, plot, style, role,
 * finished state, word range) above a paged book list, plus a side button that jumps to unread
 * books. Each user action edits the shared request mReq, sets one of the mode flags isRefresh,
 * isChangeTheme, isChangePlot or isChangeSelect (none for load-more) and calls fetchData. When the
 * response arrives, handleCategoryData reads those flags to decide which rows to keep and which to
 * rebuild. Filter changes are saved per channel and restored in initView. initView must run before
 * lazyLoadData so that mReq and the adapter exist.
 */
package com.zallario.novel.ui.fragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.zallario.base.base.LazyFragment
import com.zallario.base.extension.click
import com.zallario.base.utils.SpUtils
import com.zallario.novel.app.report.DataAPI
import com.zallario.novel.databinding.FragmentBookCategoryBinding
import com.zallario.novel.ui.activity.ReadActivity
import com.zallario.novel.ui.adapter.BookCategoryAdapter
import com.zallario.novel.ui.viewmodel.BookCategoryViewModel
import com.zalroro.common.bean.CategoryBean
import com.zalroro.common.bean.CategoryBookData
import com.zalroro.common.bean.CategoryEmptyData
import com.zalroro.common.bean.CategoryLabelData
import com.zalroro.common.bean.CategoryOptionData
import com.zalroro.common.bean.CategoryThemeData
import com.zalroro.common.bean.ICategoryType
import com.zalroro.common.bean.LabelListBean
import com.zalroro.common.bean.PlotItem
import com.zalroro.common.bean.SelectConfigBean
import com.zalroro.common.bean.ThemeListBean
import com.zalroro.common.bean.req.CategoryReq
import com.zalroro.common.util.TrackerViewHolder
import com.cydetra.novel.reader.ext.gone
import com.cydetra.novel.reader.ext.visible
import com.cydetra.novel.reader.utils.dpToPx
import eventbus.EventBus
import me.hgj.jetpackmvvm.ext.util.toJson

class BookCategoryFragment : LazyFragment<FragmentBookCategoryBinding, BookCategoryViewModel>(),
    BookCategoryAdapter.ActionListener {

    companion object {

        private const val KEY_CHANNEL = "key_channel"
        private const val KEY_TAG = "key_tag"
        private const val KEY_TAG_TYPE = "key_tag_type"

        /**
         * Packs the channel and an optional pre-selected tag and its type into arguments. initView
         * reads them back, falling back to channel 1 when arguments are absent and to an empty tag
         * when null was passed.
         */
        fun newInstance(channel: Int, tag: String? = "", tagType: String? = ""): BookCategoryFragment {
            val fgt = BookCategoryFragment()
            val extra = Bundle()
            extra.putInt(KEY_CHANNEL, channel)
            extra.putString(KEY_TAG, tag)
            extra.putString(KEY_TAG_TYPE, tagType)
            fgt.arguments = extra
            return fgt
        }
    }

    /**
     * Shared by every fetch. Most handlers mutate its page, filters and jump flag in place, while
     * selectTheme and selectPlot replace it with a fresh request.
     */
    private lateinit var mReq: CategoryReq // 请求参数
    private var mChannel = 1 // 频道
    /**
     * Mode flags: each handler sets all four, with at most one true at a time, and all of them
     * false means a load-more response.
     */
    private var isChangeTheme = false
    private var isChangeSelect = false // 筛选对象改变了 返回manager中的数据改变adapter数据部分
    private var isChangePlot = false // 筛选对象改变了 返回manager中的数据改变adapter数据部分
    private var isRefresh = true // 是否刷新中
    /**
     * Id of the last loaded book, copied into last_bookid before each load-more request.
     */
    private var mLastBookId: String? = null
    /**
     * Keeps the theme across selectPlot, which rebuilds mReq from scratch and would otherwise lose
     * it.
     */
    private var mLastRequestTheme: String = ""
    /**
     * Set by lazyLoadData; the god-book bus event is ignored until the first load has started.
     */
    private var isFetchData = false
    private lateinit var mAdapter: BookCategoryAdapter
    // 当前大神页的选择状态
    private var mSelectGodBook = 0
    /**
     * Tag passed in arguments. handleSelectTag clears it after first use, so later responses
     * follow mReq instead.
     */
    private var mSelectTag = ""
    private var mSelectTagType = ""

    private var mUnReadBtnHasExpand = true // 右侧按钮是否展开状态
    private var mRvScrollCount = 0 // rv每次滚动停止就计数，计数达到2才允许执行收起动画

    private fun fetchData() {
        // Each call observes a new LiveData for the current mReq, so the caller must set the mode
        // flags before calling. The red-tip event is posted only when the response has is_view_god
        // 1 and the stored first-show flag is still true, which is its default.
        mViewModel.fetchCategoryData(mReq).observe(viewLifecycleOwner) { bean ->
            handleCategoryData(bean)

            if (bean.is_view_god == 1 && SpUtils.getBoolean("key_store_god_view_firs_show", true)) {
                // 小红点
                EventBus.with<Boolean>("show_store_god_book_red_tip_event").post(true)
            }
        }
    }

    /**
     * Builds rows for the current mode. A refresh builds all filter rows and reapplies saved
     * selections. A theme change reuses row 0 and rebuilds the rest, and a plot change reuses rows
     * 0 and 1. A select change edits mAdapter.data in place and swaps only the list rows. Reusing
     * rows 0 and 1 relies on the previous refresh having produced the theme and plot rows first.
     */
    private fun handleCategoryData(bean: CategoryBean) {
        val list = ArrayList<ICategoryType>()
        if (isRefresh) {
            val themeList = bean.category.theme_list
            if (themeList != null) {
                // Only a non-empty saved theme is matched, since splitting an empty string yields
                // one empty entry.
                if (mReq.theme.isNotEmpty()) {
                    handleLastSelectTheme(themeList)
                }
                list.add(CategoryThemeData(themeList))
            }
            val plotList = bean.category.plot_list
            if (plotList != null) {
                // A tag passed in arguments takes priority over the saved plot, and it is applied
                // only to the list whose type matches mSelectTagType.
                if (mSelectTag.isNotEmpty() && mSelectTagType == "sub_theme") {
                    handleSelectTag(plotList)
                } else if (mReq.plot.isNotEmpty()) {
                    handleLastSelectPlot(plotList)
                }
                list.add(CategoryLabelData(plotList))
            }
            val styleList = bean.category.style_list
            if (styleList != null) {
                if (mSelectTag.isNotEmpty() && mSelectTagType == "tag_a") {
                    handleSelectTag(styleList)
                } else if (mReq.style.isNotEmpty()) {
                    handleLastSelectStyle(styleList)
                }
                list.add(CategoryLabelData(styleList))
            }

            val roleList = bean.category.role_list
            if (roleList != null) {
                if (mSelectTag.isNotEmpty() && mSelectTagType == "tag_b") {
                    handleSelectTag(roleList)
                } else if (mReq.role.isNotEmpty()) {
                    handleLastSelectRole(roleList)
                }
                list.add(CategoryLabelData(roleList))
            }
            // 是否完结
            val finishedConfig = bean.is_finished
            if (finishedConfig != null && finishedConfig.list.isNotEmpty()) {
                // is_finished is matched for any value from 0 up, while words_range below is
                // matched only above 0.
                if (mReq.is_finished >= 0) {
                    handleLastFinishStatus(finishedConfig)
                }
                list.add(CategoryOptionData(finishedConfig))
            }
            // 字数
            val wordsRange = bean.words_range
            if (wordsRange != null && wordsRange.list.isNotEmpty()) {
                if (mReq.words_range > 0) {
                    handleLastWordRange(wordsRange)
                }
                list.add(CategoryOptionData(wordsRange))
            }
        } else if (isChangeTheme) {
            // The theme row from the previous list is reused as is; the lower filter rows come
            // fresh from the response without restoring saved selections.
            list.add(mAdapter.data[0])
            val plotList = bean.category.plot_list
            if (plotList != null) {
                list.add(CategoryLabelData(plotList))
            }
            val styleList = bean.category.style_list
            if (styleList != null) {
                list.add(CategoryLabelData(styleList))
            }
            val roleList = bean.category.role_list
            if (roleList != null) {
                list.add(CategoryLabelData(roleList))
            }
            // 是否完结
            val finishedConfig = bean.is_finished
            if (finishedConfig != null && finishedConfig.list.isNotEmpty()) {
                list.add(CategoryOptionData(finishedConfig))
            }
            // 字数
            val wordsRange = bean.words_range
            if (wordsRange != null && wordsRange.list.isNotEmpty()) {
                list.add(CategoryOptionData(wordsRange))
            }
        } else if (isChangePlot) {
            // Rows 0 and 1 (theme and plot) are reused, and only the rows below them are rebuilt.
            list.add(mAdapter.data[0])
            list.add(mAdapter.data[1])
            val styleList = bean.category.style_list
            if (styleList != null) {
                list.add(CategoryLabelData(styleList))
            }
            val roleList = bean.category.role_list
            if (roleList != null) {
                list.add(CategoryLabelData(roleList))
            }
            // 是否完结
            val finishedConfig = bean.is_finished
            if (finishedConfig != null && finishedConfig.list.isNotEmpty()) {
                list.add(CategoryOptionData(finishedConfig))
            }
            // 字数
            val wordsRange = bean.words_range
            if (wordsRange != null && wordsRange.list.isNotEmpty()) {
                list.add(CategoryOptionData(wordsRange))
            }
        } else if (isChangeSelect) {
            // Book rows (type 4) and type 5 rows are removed together, and the first of them marks
            // where the list section starts. Example: six filter rows followed by ten books give
            // startPosition 6 and itemCount 10.
            var startPosition =
                mAdapter.data.indexOfFirst { it.itemType == 4 || it.itemType == 5 }
            startPosition = if (startPosition >= 0) startPosition else 0
            val itemCount = mAdapter.data.size - startPosition
            val iterator = mAdapter.data.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.itemType == 4 || item.itemType == 5) {
                    iterator.remove()
                }
            }
            // The range is measured before the removal, so the adapter is told of one contiguous
            // removal running to the old end of the list.
            mAdapter.notifyItemRangeRemoved(startPosition, itemCount)
            val bookList = bean.book_list
            // 新书单从第一页起，加载更多接在它的最后一本之后
            mLastBookId = bookList?.lastOrNull()?.id
            // Clears the no-more-data state left by the previous filter, so load-more works again
            // on the new list.
            mBinding.commonList.refreshLayout.resetNoMoreData()
            if (!bookList.isNullOrEmpty()) {
                for (i in bookList) {
                    mAdapter.data.add(CategoryBookData(i))
                }

                mAdapter.notifyItemRangeInserted(startPosition, bookList.size)
            } else {
                mAdapter.data.add(CategoryEmptyData())
                mAdapter.notifyItemRangeInserted(startPosition, 1)
            }
            if (isRefresh) {
                mBinding.commonList.refreshLayout.finishRefresh()
            }
        }
        // Every mode except a select change hands a fresh row list to commonList. The flag is true
        // for refresh, theme and plot changes and false for load-more, where an empty page adds no
        // empty row.
        if (!isChangeSelect) {
            // 放书
            val bookList = bean.book_list
            if (!bookList.isNullOrEmpty()) {
                for (i in bookList) {
                    list.add(CategoryBookData(i))
                }
                mLastBookId = bookList[bookList.size - 1].id
            } else {
                if (isRefresh || isChangeTheme || isChangePlot) {
                    list.add(CategoryEmptyData())
                }
            }
            mBinding.commonList.setDataList(list, isRefresh || isChangeTheme || isChangePlot)
        }
        // 右侧按钮逻辑
        handleUnReadBtn(bean)
    }

    /**
     * Selects every option whose opt equals the saved finished value; handleLastWordRange does the
     * same for the word range.
     */
    private fun handleLastFinishStatus(bean: SelectConfigBean) {
        for (item in bean.list) {
            if (item.opt == mReq.is_finished) {
                item.isSelected = true
            }
        }
    }

    /**
     * Marks each label whose text appears in the comma-separated saved value; for example plot
     * "a,b" selects labels "a" and "b". The role, style and theme variants below work the same way
     * on their own fields.
     */
    private fun handleLastSelectPlot(bean: LabelListBean) {
        val cacheArray = mReq.plot.split(",")
        for (item in bean.list) {
            if (item.text in cacheArray) {
                item.isSelected = true
            }
        }
    }

    private fun handleLastSelectRole(bean: LabelListBean) {
        val cacheArray = mReq.role.split(",")
        for (item in bean.list) {
            if (item.text in cacheArray) {
                item.isSelected = true
            }
        }
    }

    private fun handleLastSelectStyle(bean: LabelListBean) {
        val cacheArray = mReq.style.split(",")
        for (item in bean.list) {
            if (item.text in cacheArray) {
                item.isSelected = true
            }
        }
    }

    private fun handleLastSelectTheme(bean: ThemeListBean) {
        val cacheArray = mReq.theme.split(",")
        for (item in bean.list) {
            if (item.text in cacheArray) {
                item.isSelected = true
            }
        }
    }

    private fun handleLastWordRange(bean: SelectConfigBean) {
        for (index in bean.list.indices) {
            val item = bean.list[index]
            if (item.opt == mReq.words_range) {
                item.isSelected = true
            }
        }
    }

    /**
     * Selects the first label whose text equals the passed tag and moves it to the front. When no
     * label matches, a new PlotItem built from 0, the tag and true is inserted at the front
     * instead. Clearing mSelectTag afterwards means only the first refresh applies the tag.
     */
    private fun handleSelectTag(bean: LabelListBean) {
        var tempItem: PlotItem? = null
        for (index in bean.list.indices) {
            val item = bean.list[index]
            if (item.text == mSelectTag) {
                item.isSelected = true
                tempItem = item
                break
            }

        }
        if (tempItem != null) {
            bean.list.remove(tempItem)
            bean.list.add(0, tempItem)
        } else {
            tempItem = PlotItem(0, mSelectTag, true)
            bean.list.add(0, tempItem)
        }
        mSelectTag = ""
    }

    /**
     * 非大神页隐藏按钮
     * 大神页首页返回空时隐藏按钮
     * 首页第一本书 is_gray 为1时展开按钮，否则隐藏
     */
    private fun handleUnReadBtn(bean: CategoryBean) {
        // Runs on every response, so leaving the god-book view hides the button at once.
        if (mReq.view_god != 1) {
            mBinding.llTurnUnread.gone()
        }
        // Visibility is decided only from the first page; load-more pages leave the button as it
        // is. Showing it also resets the scroll count, so two more idle stops are needed before it
        // collapses.
        if (mReq.page == 0) {
            if (mReq.view_god == 1) {
                val bookList = bean.book_list
                if (bookList != null && bookList.isNotEmpty()
                ) {
                    if (bookList.first().is_gray == 1) {
                        mBinding.llTurnUnread.visible()
                        translationUnReadView(mBinding.llTurnUnread, true)
                        mUnReadBtnHasExpand = true
                        mRvScrollCount = 0
                    } else {
                        mBinding.llTurnUnread.gone()
                    }
                } else {
                    mBinding.llTurnUnread.gone()
                }
            }
        }
    }

    private fun hasUnReadBook(): Boolean {
        val lm = mBinding.commonList.recyclerView.layoutManager as LinearLayoutManager
        // Scans from the first to the last visible position and returns true as soon as a visible
        // book row has is_gray 0. Positions past the data size and views that are not VISIBLE are
        // skipped.
        var position = lm.findFirstVisibleItemPosition()
        val end = lm.findLastVisibleItemPosition()
        while (position <= end) {
            if (position < mAdapter.data.size) {
                val v = lm.findViewByPosition(position)
                // 过滤RecyclerView 缓存View visible
                if (v?.visibility == View.VISIBLE) {
                    val item = mAdapter.data[position]
                    // 筛选出所有书籍
                    if (item.itemType == 4) {
                        val bookItem = (item as CategoryBookData).bookBean
                        if (bookItem.is_gray == 0) {
                            return true
                        }
                    }
                }
            }
            position++
        }
        return false
    }

    private fun initBus() {
        mViewModel.errorLiveData.observe(viewLifecycleOwner) {
            mBinding.commonList.showError()
        }
        // The list holds a single tag, and each observer is tied to the view lifecycle.
        val tagList = arrayOf("category_select_god_book_event")
        for (tag in tagList) {
            EventBus.get(tag, Boolean::class.java)
                .observe(viewLifecycleOwner) { isSelect ->
                    if (isFetchData) {
                        // Toggling the god-book view refetches page 0 in select mode, so the
                        // filter rows stay and only the list rows are replaced. The adapter learns
                        // the new state before the fetch.
                        if (isSelect) {
                            mReq.view_god = 1
                        } else {
                            mReq.view_god = 0
                        }
                        mSelectGodBook = mReq.view_god
                        mReq.page = 0
                        isChangeSelect = true
                        isRefresh = false
                        isChangeTheme = false
                        isChangePlot = false
                        // 每次选择大神页 都要重新获取数据
                        mAdapter.upViewGodStatus(mReq.view_god)
                        mReq.jump_unread_book = 0
                        fetchData()
                    }
                }

        }
    }

    private fun initRecyclerView() {
        // The adapter starts empty and takes mSelectGodBook, which initView reads from storage
        // before calling this.
        mAdapter = BookCategoryAdapter(ArrayList(), this, mChannel)
        mAdapter.upViewGodStatus(mSelectGodBook)
        mBinding.commonList.apply {
            setAdapter(mAdapter)
            setEnableLoadMore(true)
            // Pull to refresh resets to page 0 and rebuilds every row.
            setRefreshFunction {
                isRefresh = true
                isChangeSelect = false
                isChangeTheme = false
                isChangePlot = false
                mReq.page = 0
                mReq.jump_unread_book = 0
                fetchData()
            }
            // Load-more clears all mode flags, so handleCategoryData only appends books.
            // jump_unread_book keeps whatever value the last action set.
            setLoadMoreFunction {
                mReq.page++
                isRefresh = false
                isChangeSelect = false
                isChangeTheme = false
                isChangePlot = false
                mReq.last_bookid = mLastBookId
                fetchData()
            }
            init()
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position]
            // Only book rows react to clicks.
            if ((item as ICategoryType).itemType == 4) {
                // 上报点击书籍 以及它之前的所有曝光书籍
                val end = position + 1
                // index counts every row up to and including the clicked one, while defSort
                // numbers only books. With four filter rows and books at positions 4 and 5, a
                // click on 5 reports them with r_sort 0 and 1.
                var index = 0
                var defSort = 0
                val iterator = adapter.data.iterator()
                while (iterator.hasNext() && index < end && position < adapter.data.size) {
                    var item = iterator.next() as ICategoryType
                    if (item.itemType == 4) {
                        item = item as CategoryBookData
                        item.bookBean.apply {
                            r_sort = defSort++
                            r_postion = "category"
                            r_module = "category"
                        }.run {
                            DataAPI.cacheExposureEvent(this, true)
                        }
                    }
                    index++
                }
                // item here is the clicked row from the outer scope; the loop variable of the same
                // name exists only inside the loop.
                val bean = (item as CategoryBookData).bookBean
                bean.apply {
                    r_open_type = "recommend"
                }
                ReadActivity.start(requireContext(), bean)
            }
        }
        // Unbinds tracking holders when RecyclerView recycles them.
        mBinding.commonList.recyclerView.addRecyclerListener { holder ->
            (holder as? TrackerViewHolder)?.unbind()
        }
        mBinding.commonList.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // If an unread book is visible, the button is hidden outright. Otherwise each idle
                // stop is counted, and the second one collapses an expanded button.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    if (hasUnReadBook()) {
                        mBinding.llTurnUnread.gone()
                    } else {
                        mRvScrollCount++
                        if (mRvScrollCount >= 2 && mUnReadBtnHasExpand) {
                            translationUnReadView(mBinding.llTurnUnread, false)
                            mUnReadBtnHasExpand = !mUnReadBtnHasExpand
                        }
                    }
                }
            }
        })
    }

    /**
     * 展开（isVisible=true）或向右收起右侧按钮
     */
    private fun translationUnReadView(view: View, isVisible: Boolean) {
        if (isVisible) {
            // Expanding animates from the current offset back to 0, which also covers a button
            // that is only partly slid out.
            val anim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.translationX, 0f)
            anim.start()
        } else {
            // Collapsing slides the button right by its width minus 26dp, leaving a 26dp edge in
            // view; a 120dp-wide button moves 94dp.
            val anim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0F, view.width - dpToPx(26f))
            anim.start()
        }
    }

    override fun initView() {
        super.initView()
        // Arguments take priority: a tag with a known type seeds a request filtered only by that
        // tag. Otherwise the saved request for this channel is restored.
        mChannel = arguments?.getInt(KEY_CHANNEL) ?: 1
        mSelectTag = arguments?.getString(KEY_TAG) ?: ""
        mSelectTagType = arguments?.getString(KEY_TAG_TYPE) ?: ""
        if (mSelectTag.isNotEmpty()) {
            when (mSelectTagType) {
                "tag_a" -> {
                    mReq = CategoryReq(style = mSelectTag, channel = mChannel)
                }

                "tag_b" -> {
                    mReq = CategoryReq(role = mSelectTag, channel = mChannel)
                }
                "sub_theme" -> {
                    mReq = CategoryReq(plot = mSelectTag, channel = mChannel)
                }
                else -> mReq = CategoryReq(channel = mChannel)
            }
        } else {
            val lastSearchParams = SpUtils.getString("key_last_request_category_params" + mChannel)
            if (lastSearchParams.isNotEmpty()) {
                // Only filter fields are copied from the cache, so paging, god view and jump
                // values start fresh.
                val cacheReq = GsonUtils.fromJson(lastSearchParams, CategoryReq::class.java)
                mReq = CategoryReq(
                    theme = cacheReq.theme,
                    plot = cacheReq.plot,
                    style = cacheReq.style,
                    role = cacheReq.role,
                    words_range = cacheReq.words_range,
                    is_finished = cacheReq.is_finished,
                    channel = mChannel,
                )
                // Kept so that a later selectPlot still carries the restored theme.
                mLastRequestTheme = mReq.theme
            } else {
                mReq = CategoryReq(channel = mChannel)
            }
        }
        // 大神页选择的 状态本地存储
        mSelectGodBook = SpUtils.getInt("key_category_last_select_god_book")
        // Read before initRecyclerView, which hands mSelectGodBook to the adapter.
        mReq.view_god = mSelectGodBook
        initRecyclerView()
        // 点击按钮 跳转到未读书籍
        mBinding.llTurnUnread.click {
            // Refetches page 0 in select mode with jump_unread_book set; every filter handler
            // resets it to 0.
            mReq.jump_unread_book = 1
            mReq.page = 0
            isChangeSelect = true
            isRefresh = false
            isChangeTheme = false
            isChangePlot = false
            fetchData()
        }
        // 统一bus 放这儿
        initBus()
    }

    override fun lazyLoadData() {
        // Also lets the god-book bus handler start acting on events.
        isFetchData = true
        fetchData()
    }

    override fun onPause() {
        super.onPause()
        // Flushes the exposure events cached by book clicks.
        DataAPI.sendCacheEvent()
    }
    override fun onResume() {
        super.onResume()

    }

    /**
     * Flags are set before fetchData because handleCategoryData reads them when the response
     * arrives. The request is then stored per channel for the next launch.
     */
    override fun selectIsFinish(isFinished: Int) {
        mReq.is_finished = isFinished
        mReq.page = 0
        isChangeSelect = true
        isRefresh = false
        isChangeTheme = false
        isChangePlot = false
        mReq.jump_unread_book = 0
        fetchData()
        SpUtils.putString("key_last_request_category_params" + mChannel, mReq.toJson())
    }

    /**
     * Starts a new request that keeps only the channel, the god view and the last theme, so style,
     * role, finished and word-range choices are dropped. handleCategoryData then keeps the theme
     * and plot rows and rebuilds those below them.
     */
    override fun selectPlot(plot: String) {
        mReq = CategoryReq(channel = mChannel)
        mReq.view_god = mSelectGodBook
        mReq.theme = mLastRequestTheme
        mReq.plot = plot
        mReq.page = 0
        isChangeSelect = false
        isChangePlot = true
        isChangeTheme = false
        isRefresh = false
        mReq.jump_unread_book = 0
        fetchData()
        SpUtils.putString("key_last_request_category_params" + mChannel, mReq.toJson())
    }

    override fun selectRole(role: String) {
        // Keeps all other filters and uses select mode, so only the list rows are swapped;
        // selectStyle and selectWordsRange follow the same pattern.
        mReq.role = role
        mReq.page = 0
        isChangeSelect = true
        isRefresh = false
        isChangeTheme = false
        isChangePlot = false
        mReq.jump_unread_book = 0
        fetchData()
        SpUtils.putString("key_last_request_category_params" + mChannel, mReq.toJson())
    }

    override fun selectStyle(style: String) {
        mReq.style = style
        mReq.page = 0
        isChangeSelect = true
        isRefresh = false
        isChangeTheme = false
        isChangePlot = false
        mReq.jump_unread_book = 0
        fetchData()
        SpUtils.putString("key_last_request_category_params" + mChannel, mReq.toJson())
    }

    override fun selectTheme(theme: String) {
        // Replaces the request with one holding only the channel, the god view and the new theme,
        // and records the theme for later plot changes. Every row below the theme row is rebuilt.
        mReq = CategoryReq(channel = mChannel)
        mReq.view_god = mSelectGodBook
        mLastRequestTheme = theme
        mReq.theme = theme
        mReq.page = 0
        isChangeSelect = false
        isChangeTheme = true
        isChangePlot = false
        isRefresh = false
        mReq.jump_unread_book = 0
        fetchData()
        SpUtils.putString("key_last_request_category_params" + mChannel, mReq.toJson())
    }

    override fun selectWordsRange(wordsRange: Int) {
        mReq.words_range = wordsRange
        mReq.page = 0
        isChangeSelect = true
        isRefresh = false
        isChangeTheme = false
        isChangePlot = false
        mReq.jump_unread_book = 0
        fetchData()
        SpUtils.putString("key_last_request_category_params" + mChannel, mReq.toJson())
    }

}
