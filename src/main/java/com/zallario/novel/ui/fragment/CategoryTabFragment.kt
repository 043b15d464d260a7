/*
 * Shows book categories in two swipeable tabs, one per reader channel, each holding a
 * BookCategoryFragment. onCreateView copies the creation arguments into fields. initView then
 * styles the status bar, restores the god-book filter toggle, picks the starting tab and wires
 * click and event-bus handlers. The starting tab comes from the passed channel, else the saved tab
 * index, else the user's channel fetched through the view model. initTab builds the pager once
 * that choice is known. The chosen tab index and the filter toggle are saved through SpUtils and
 * reused on later visits.
 */
package com.zallario.novel.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.zallario.base.base.LazyFragment
import com.zallario.base.extension.click
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zallario.novel.databinding.FragmentCategoryBinding
import com.zallario.novel.ui.activity.SearchActivity
import com.zallario.novel.ui.adapter.MainPageAdapter
import com.zallario.novel.ui.viewmodel.BookCategoryViewModel
import com.cydetra.novel.reader.ext.gone
import com.cydetra.novel.reader.ext.visible
import eventbus.EventBus

/**
 * @describe 分类
 */
class CategoryTabFragment : LazyFragment<FragmentCategoryBinding, BookCategoryViewModel>() {

    companion object {
        private const val KEY_SHOW_BACK = "key_show_back"
        private const val KEY_CHANNEL = "key_channel"
        private const val KEY_TAG = "key_tag"
        private const val KEY_TAG_TYPE = "key_tag_type"

        /**
         * A channel of -1 leaves the starting tab to getDefaultChannel; tag and tagType only reach
         * the tab whose channel number equals channel (1 or 2).
         */
        fun newInstance(
            tag: String? = "",
            tagType: String? = "",
            channel: Int = -1,
            showBack: Boolean = false
        ): CategoryTabFragment {
            val fragment = CategoryTabFragment()
            val args = Bundle()
            args.putBoolean(KEY_SHOW_BACK, showBack)
            args.putString(KEY_TAG, tag)
            args.putString(KEY_TAG_TYPE, tagType)
            args.putInt(KEY_CHANNEL, channel)
            fragment.arguments = args
            return fragment
        }
    }

    private var mIsShowBack: Boolean = false
    private lateinit var mTabFragments: ArrayList<Fragment>
    private val mTabList = arrayOf("男生", "女生")
    /**
     * Holds a channel number, not a tab index: 1 maps to tab 0 and anything else to tab 1. It is
     * null when the fragment has no arguments.
     */
    private var mChannel: Int? = -1
    private var mSelectTagType: String = ""
    private var mSelectTag: String = ""


    /**
     * Picks the initial tab: from the saved tab or the user's channel when no channel was passed in.
     */
    private fun getDefaultChannel() {
        // The saved value is a tab index (0 or 1) written by initTab, so it goes straight to
        // initTab. Only a negative result, meaning nothing saved yet, triggers the user-channel
        // lookup; for example, user channel 2 gives tab 1.
        if (mChannel == -1) {
            val channel = SpUtils.getInt("last_channel_select_tab", -1)
            if (channel < 0) {
                mViewModel.fetchUserChannel().observe(viewLifecycleOwner) {
                    if (it.channel == 1) {
                        initTab(0)
                    } else {
                        initTab(1)
                    }
                }
            } else {
                initTab(channel)
            }

        } else if (mChannel == 1) {
            initTab(0)
        } else {
            initTab(1)
        }
        // A failed lookup falls back to the first tab; initTab rebuilds the fragment list and
        // adapter on every call.
        mViewModel.errorLiveData.observe(viewLifecycleOwner) {
            initTab(0)
        }
    }

    override fun lazyLoadData() {
    }

    override fun initView() {
        super.initView()

        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarView(mBinding.viewStatusBar)
            .init()


        if (mIsShowBack) {
            mBinding.ivBack.visibility = View.VISIBLE
        } else {
            mBinding.ivBack.visibility = View.GONE
        }
        // A stored 1 restores the filter as on; any other value keeps the layout's default state.
        if (SpUtils.getInt("key_category_last_select_god_book") == 1) {
            mBinding.llGodSelect.isSelected = true
            mBinding.ivGodSelect.setImageResource(R.mipmap.icon_god_select)
        }
        getDefaultChannel()
        initListener()
        initBus()
    }

    private fun initListener() {
        mBinding.ivSearch.click {
            SearchActivity.start(requireContext())
        }
        mBinding.ivBack.click {
            activity?.finish()
        }
        //神作筛选
        mBinding.llGodSelect.click {
            // The toggled state is saved for the next visit and posted on the bus so listeners can
            // refilter. Each tap also hides the red-dot hint and clears its first-show flag.
            mBinding.llGodSelect.isSelected = !mBinding.llGodSelect.isSelected
            if (mBinding.llGodSelect.isSelected) {
                mBinding.ivGodSelect.setImageResource(R.mipmap.icon_god_select)
                SpUtils.putInt("key_category_last_select_god_book", 1)

            } else {
                mBinding.ivGodSelect.setImageResource(R.mipmap.icon_god_unselect)
                SpUtils.putInt("key_category_last_select_god_book", 0)

            }
            mBinding.vRedDotTip.gone()
            SpUtils.putBoolean("key_store_god_view_firs_show", false)
            EventBus.with<Boolean>("category_select_god_book_event")
                .post(mBinding.llGodSelect.isSelected)
        }


    }

    private fun initBus() {
        val tags = arrayOf("show_store_god_book_red_tip_event")
        val observer = Observer<Boolean> {
            // Only true shows the dot; false is ignored, so the dot is hidden only by tapping the
            // filter.
            if (it) {
                mBinding.vRedDotTip.visible()
            }
        }
        for (tag in tags) {
            EventBus.get(tag, Boolean::class.javaObjectType).observe(viewLifecycleOwner, observer)
        }
    }

    private fun initTab(curPos: Int = 0) {
        mTabFragments = ArrayList()
        // Only the tab whose channel equals mChannel receives the preset tag filter. Example:
        // mChannel 2 with tag "x" gives tab 0 no filter and tab 1 the tag "x".
        val manChannelTabFragment =
            if (mChannel == null || mChannel != 1) {
                BookCategoryFragment.newInstance(1)
            } else {
                BookCategoryFragment.newInstance(1, mSelectTag, mSelectTagType)
            }

        val girlChannelTabFragment =
            if (mChannel == null || mChannel != 2) {
                BookCategoryFragment.newInstance(2)
            } else {
                BookCategoryFragment.newInstance(2, mSelectTag, mSelectTagType)
            }

        mTabFragments.add(manChannelTabFragment)
        mTabFragments.add(girlChannelTabFragment)
        mBinding.vpContent.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible tab resumed; with
        // offscreenPageLimit 1, the other of the two tabs stays created.
        val mainPageAdapter = MainPageAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        mBinding.vpContent.adapter = mainPageAdapter
        mainPageAdapter.setData(mTabFragments)
        mBinding.tabLayout.setViewPager(mBinding.vpContent, mTabList)
        mBinding.vpContent.offscreenPageLimit = 1
        mBinding.vpContent.currentItem = curPos
        // Saving the index lets a later instance created with channel -1 reopen the same tab.
        SpUtils.putInt("last_channel_select_tab", curPos)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // initView reads these fields, so they are filled before delegating to the base
        // implementation. getInt yields null only when arguments is null, which getDefaultChannel
        // treats as tab 1.
        mIsShowBack = arguments?.getBoolean(KEY_SHOW_BACK) == true
        mChannel = arguments?.getInt(KEY_CHANNEL)
        mSelectTag = arguments?.getString(KEY_TAG) ?: ""
        mSelectTagType = arguments?.getString(KEY_TAG_TYPE) ?: ""
        return super.onCreateView(inflater, container, savedInstanceState)
    }

}
