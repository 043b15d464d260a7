/*
 * Runs the book store tab. It has a two-page pager of BookStoreFragment channels, a rotating
 * hot-search hint, a strict book-pick toggle and a banner that offers to resume the last-read
 * book. initView styles the status bar, restores the toggle and picks the starting page, then
 * wires the listeners, the bus and the flipper. lazyLoadData later fills the flipper and decides
 * whether to show the banner. The chosen tab, the toggle state and the last-read time are kept in
 * SpUtils across launches, and toggle changes are also posted on EventBus.
 */
package com.zallario.novel.ui.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import coil.load
import com.gyf.immersionbar.ImmersionBar
import com.zallario.base.base.LazyFragment
import com.zallario.base.extension.click
import com.zallario.base.utils.MainHandler
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zallario.novel.app.report.DataAPI
import com.zallario.novel.databinding.FragmentStoreBinding
import com.zallario.novel.ui.activity.ReadActivity
import com.zallario.novel.ui.activity.SearchActivity
import com.zallario.novel.ui.adapter.MainPageAdapter
import com.zallario.novel.ui.adapter.StoreSearchFlipperAdapter
import com.zallario.novel.ui.viewmodel.BookStoreViewModel
import com.zalroro.common.bean.BookBean
import com.cydetra.novel.reader.ext.gone
import com.cydetra.novel.reader.ext.visible
import com.cydetra.novel.reader.utils.dpToPx
import config.AppState
import eventbus.EventBus
import java.util.Date

class StoreTabFragment : LazyFragment<FragmentStoreBinding, BookStoreViewModel>() {

    /**
     * Titles line up with the pager order: index 0 is the fragment built with 1, and index 1 is
     * the one built with 2.
     */
    private val mTabList = arrayOf("男生", "女生")
    private lateinit var mSearchFlipperAdapter: StoreSearchFlipperAdapter

    private var mLastReadBook: BookBean? = null

    private lateinit var mTabFragments: ArrayList<Fragment>

    companion object {
        fun newInstance(): StoreTabFragment {
            return StoreTabFragment()
        }
    }

    /**
     * A saved index (default -1 when absent) is used directly. Otherwise the user channel is
     * fetched: channel 1 opens page 0 and any other channel opens page 1. An error that arrives
     * while no channel value exists falls back to page 0.
     */
    private fun getDefaultChannel() {
        val lastTab = SpUtils.getInt("last_store_select_tab", -1)
        if (lastTab < 0) {
            val userChannel = mViewModel.fetchUserChannel()
            userChannel.observe(viewLifecycleOwner) {
                if (it.channel == 1) {
                    initTab(0)
                    return@observe
                }
                initTab(1)
            }
            mViewModel.errorLiveData.observe(viewLifecycleOwner, {
                if (userChannel.value == null) initTab(0)
            })
        } else {
            initTab(lastTab)
        }
    }

    private fun initBus() {
        // Only true shows the red dot; false leaves it as it is, since hiding happens when the
        // toggle is clicked.
        EventBus.get("show_store_god_book_red_tip_event", Boolean::class.javaObjectType).observe(viewLifecycleOwner, {
            if (it) {
                mBinding.vRedDotTip.visible()
            }
        })
    }

    private fun initFlipper() {
        mSearchFlipperAdapter = StoreSearchFlipperAdapter(requireContext())
        mSearchFlipperAdapter.setOnItemClickListener(object : StoreSearchFlipperAdapter.OnItemClickListener {
            override fun onItemClickListener(content: String) {
                SearchActivity.start(requireContext(), content)
            }
        })
        mBinding.hotSearchViewFlipper.adapter = mSearchFlipperAdapter
        // The incoming hint slides from 20dp below up to its place, while the outgoing one moves
        // from its place to 20dp above, each over 400 ms.
        val objectAnimatorIn = ObjectAnimator.ofFloat(mBinding.hotSearchViewFlipper,
                "translationY", 20f.dpToPx(), 0f)
        val objectAnimatorOut = ObjectAnimator.ofFloat(mBinding.hotSearchViewFlipper,
                "translationY", 0f, (-20f).dpToPx())
        objectAnimatorIn.duration = 400
        objectAnimatorOut.duration = 400
        mBinding.hotSearchViewFlipper.setInAnimation(objectAnimatorIn)
        mBinding.hotSearchViewFlipper.setOutAnimation(objectAnimatorOut)
    }

    private fun initListener() {
        mBinding.llSearch.click {
            // Search opens prefilled with whichever hot word the flipper is showing at the moment.
            SearchActivity.start(requireContext(), mSearchFlipperAdapter.currentItem)
        }
        mBinding.ivCloseLastRead.click {
            mBinding.llLastRead.gone()
        }
        mBinding.llLastRead.click {
            mLastReadBook?.run {
                ReadActivity.start(requireContext(), this)
                // Half a second after the reader starts, the main screen is asked to switch to tab
                // 2.
                MainHandler.postDelay(500, {
                    EventBus.with<Int>("main_change_tab_event").post(2)
                })
            }
        }
        mBinding.llGodSelect.click {
            // Each click flips the state. The new state picks the icon, is saved as 1 or 0 for
            // initView on the next start, and is posted to subscribers. The first-show flag is
            // cleared and the red dot hidden whatever the state.
            mBinding.llGodSelect.isSelected = !mBinding.llGodSelect.isSelected
            if (mBinding.llGodSelect.isSelected) {
                //严格选书
                mBinding.ivGodSelect.setImageResource(R.mipmap.icon_god_select)
                SpUtils.putInt("key_store_last_select_god_book", 1)
            } else {
                mBinding.ivGodSelect.setImageResource(R.mipmap.icon_god_unselect)
                SpUtils.putInt("key_store_last_select_god_book", 0)
            }
            SpUtils.putBoolean("key_store_god_view_firs_show", false)
            mBinding.vRedDotTip.gone()
            EventBus.with<Boolean>("store_select_god_book_event").post(mBinding.llGodSelect.isSelected)
        }
    }


    /**
     * Makes two fresh channel fragments with arguments 1 and 2, binds the tab strip to the pager,
     * and selects the requested page. It saves that page so later launches skip the channel fetch
     * in getDefaultChannel.
     */
    private fun initTab(defaultSelectTab: Int = 0) {
        mTabFragments = ArrayList()
        mTabFragments.add(BookStoreFragment.newInstance(1))
        mTabFragments.add(BookStoreFragment.newInstance(2))
        mBinding.vpContent.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // With this behavior, only the visible page reaches RESUMED and the other stays STARTED.
        val storePageAdapter = MainPageAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        mBinding.vpContent.adapter = storePageAdapter
        storePageAdapter.setData(mTabFragments)
        mBinding.tabLayout.setViewPager(mBinding.vpContent, mTabList)
        // With only two pages, a limit of 1 keeps both pages alive while switching.
        mBinding.vpContent.offscreenPageLimit = 1
        mBinding.vpContent.currentItem = defaultSelectTab
        SpUtils.putInt("last_store_select_tab", defaultSelectTab)
    }

    override fun initView() {
        super.initView()
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarView(mBinding.viewStatusBar).init()
        //初始化 老道推荐选书一些状态
        if (SpUtils.getInt("key_store_last_select_god_book") == 1) {
            // The toggle is restored only when 1 was stored; any other value keeps the layout's
            // unselected state.
            mBinding.llGodSelect.isSelected = true
            mBinding.ivGodSelect.setImageResource(R.mipmap.icon_god_select)
        }
        getDefaultChannel()
        initListener()
        initBus()
        initFlipper()
    }

    @SuppressLint("SetTextI18n")
    override fun lazyLoadData() {
        mViewModel.getStoreSearchWordList().observe(viewLifecycleOwner) {
            mSearchFlipperAdapter.setHotList(it.word_list)
            mSearchFlipperAdapter.notifyDataSetChanged()
            // Flipping starts only with two or more words, so a single word stays still.
            if (it.word_list.size > 1) {
                mBinding.hotSearchViewFlipper.startFlipping()
            }
        }
        //处理首页推荐的阅读    当用户近期有阅读时，不展示该推荐
        val lastReadingBookTime = SpUtils.getLong("long_read_date")
        // A time of 0 means no reading was recorded, so the check is skipped. Example: with a
        // 3,600,000 ms cache time and a last read 600,000 ms ago, the offset is below the limit
        // and the banner request is never made.
        if (lastReadingBookTime > 0) {
            val offTime = Date().time - lastReadingBookTime
            if (offTime < AppState.STORE_HOT_READ_BOOK_CACHE_TIME!!) {
                return
            }
        }
        mViewModel.getLastReadBook().observe(viewLifecycleOwner, {
            if (it != null) {
                if (it.id.isNullOrEmpty()) {
                    //没有阅读的书  不需要推荐进入
                    mBinding.llLastRead.gone()
                    return@observe
                }
                // Kept for the banner click handler, which opens this book in the reader.
                mLastReadBook = it
                mBinding.llLastRead.visible()
                mBinding.ivCover.load(it.cover_url)
                mBinding.tvBookName.text = it.name_public
                mBinding.tvReadChapter.text = "读到:${it.reading_chapter}"
                // The banner hides itself 15 seconds after it is shown.
                MainHandler.postDelay(15 * 1000L, {
                    mBinding.llLastRead.gone()
                })
            } else {
                mBinding.llLastRead.gone()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Cached report events are sent every time the tab pauses.
        DataAPI.sendCacheEvent()
    }
}
