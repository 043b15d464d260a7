/*
 * Hosts the app's four-tab home screen, where a bottom navigation bar drives a pager of store,
 * category, shelf and mine fragments and each tab change is reported through DataAPI. On creation
 * it binds the listening-player service, loads the user profile, picks the starting tab, registers
 * a network-change receiver and wires app-wide events for shelf editing, tab switching and VIP
 * purchase. It then decides whether to reopen a book. That decision reads SharedPreferences flags
 * which onPause and onResume write, so those lifecycle hooks and the restore logic share state
 * that outlives the process. onDestroy releases the service binding, the timer and the receiver.
 */
package com.zallario.novel.ui.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.lifecycleScope
import config.AppState
import eventbus.EventBus
import com.blankj.utilcode.util.GsonUtils
import com.gyf.immersionbar.ImmersionBar
import com.zallario.base.base.BaseActivity
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.extension.click
import com.zallario.base.extension.observeEvent
import com.zallario.base.utils.ActivityStackManager
import com.zallario.base.utils.SpUtils
import com.zallario.novel.AppApplication
import com.zallario.novel.IListenService
import com.zallario.novel.R
import com.zallario.novel.app.helper.TargetActionHelper
import com.zallario.novel.app.listener.floatview.ListenFloatManager
import com.zallario.novel.app.listener.player.ListenPlayerHelper
import com.zallario.novel.app.receiver.NetworkChangeReceiver
import com.zallario.novel.app.report.DataAPI
import com.zallario.novel.databinding.ActivityMainBinding
import com.zallario.novel.ui.adapter.MainPageAdapter
import com.zallario.novel.ui.dialog.GenderSelectBottomDialog
import com.zallario.novel.ui.dialog.ThemeSelectBottomDialog
import com.zallario.novel.ui.fragment.CategoryTabFragment
import com.zallario.novel.ui.fragment.MineFragment
import com.zallario.novel.ui.fragment.ShelfTabFragment
import com.zallario.novel.ui.fragment.StoreTabFragment
import com.zallario.novel.ui.viewmodel.MainViewModel
import com.zallario.novel.widget.TabItemView
import com.zallario.videoplayer.cache.StorageUtils
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.TargetActionBean
import com.zalroro.common.util.BookJsonUtils
import com.zalroro.common.util.TimerLoop
import com.zalroro.peanut.videoAd.manager.TaskConfigManager
import com.cydetra.novel.reader.application.appViewModel
import com.cydetra.novel.reader.ext.gone
import com.cydetra.novel.reader.ext.invisible
import com.cydetra.novel.reader.ext.visible
import me.majiajie.pagerbottomtabstrip.NavigationController
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener
import kotlinx.coroutines.launch
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem
import java.util.Date

/**
 * Acts as its own ServiceConnection, so the binder requested through ListenPlayerHelper.bind
 * arrives in onServiceConnected.
 */
class MainActivity : BaseVmActivity<ActivityMainBinding, MainViewModel>(), ServiceConnection {
    /**
     * Time of the last back press that showed the exit toast; 0 means the next press only warns.
     */
    private var mBackPressed: Long = 0
    /**
     * Read once from the launch intent; only the value 1 opens the gender dialog.
     */
    private var mNeedShowSelectGender = 0
    private lateinit var adapter: MainPageAdapter
    private lateinit var navigationController: NavigationController
    /**
     * Held from binding until onDestroy, where it is cleared so unbind runs at most once per
     * token.
     */
    private var mToken: ListenPlayerHelper.ServiceToken? = null

    companion object {
        private const val KEY_TARGET_ACTION = "key_target_action"

        //是否展示性别弹窗,1.展示
        private const val KEY_NEED_SHOW_SELECT_GENDER = "key_need_show_select_gender"

        //直接跳转到那个tab
        private const val KEY_TAB_POSITION = "key_tab_position"

        /**
         * The defaults mean no target action, no gender dialog and -1 for no tab. tabPosition is
         * read only in onNewIntent, never in onCreate, so it has effect only when an existing
         * instance receives the intent.
         */
        fun start(
            context: Context,
            targetActionBean: TargetActionBean? = null,
            needShowSelectGender: Int = 0,
            tabPosition: Int = -1
        ) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(KEY_TARGET_ACTION, targetActionBean)
            intent.putExtra(KEY_NEED_SHOW_SELECT_GENDER, needShowSelectGender)
            intent.putExtra(KEY_TAB_POSITION, tabPosition)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarDarkFont(true) //状态栏字体是深色，不写默认为亮色
            .init()
        // Binding starts before the UI is built; the returned token is needed later to unbind.
        mToken = ListenPlayerHelper.bind(this, this)
        mNeedShowSelectGender = intent.getIntExtra(KEY_NEED_SHOW_SELECT_GENDER, 0)
        // initView must run before initFragment because it creates the lateinit
        // navigationController and adapter that initFragment uses.
        initView()
        initData()
        initFragment()
        listenNetworkStatus()
        initListener()
        initBus()
        // Must run after initFragment: initFragment checks SP_RESTORE_BOOK_INFO to choose the
        // shelf tab, and handleTargetAction clears that key.
        handleTargetAction()
        checkClearAudioFile()
        // Started here and stopped in onDestroy, so it runs for this activity's lifetime.
        TimerLoop.startTimer()
        if (mNeedShowSelectGender == 1) {
            showGenderSelectDialog()
        }
    }

    private fun checkClearAudioFile() {
        val cacheDir = StorageUtils.getIndividualCacheDirectory(this)
        // The cleanup runs in a coroutine tied to this activity's lifecycle, so it is cancelled if
        // the activity is destroyed first.
        lifecycleScope.launch {
            clearAudioFile(cacheDir)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initBus() {
        // While shelf edit mode is on, the edit bar is shown and the tab bar hidden; turning it
        // off reverses this.
        appViewModel.bookShelfEdit.observeInActivity(this) { isShow ->
            if (isShow) {
                mBinding.rlShelfEdit.visible()
                mBinding.bottomView.invisible()
            } else {
                mBinding.rlShelfEdit.gone()
                mBinding.bottomView.visible()
            }
        }
        // Shows the selected count in the delete label, e.g. 3 gives the label followed by (3);
        // zero or less shows the bare label.
        appViewModel.bookShelfEditNum.observeInActivity(this) {
            if (it > 0) {
                mBinding.tvDeleteNum.text = "删除(${it})"
            } else {
                mBinding.tvDeleteNum.text = "删除"
            }
        }
        // Lets any screen switch tabs by posting an index, 0 to 3 in the order built in initView.
        observeEvent<Int>("main_change_tab_event") {
            navigationController.setSelect(it)
        }
        // After a successful VIP purchase the profile is refetched, and the top activity is
        // finished unless it is a BaseActivity.
        observeEvent<Boolean>("open_vip_success") {
            if (it) {
                getUserInfo()
                val top = ActivityStackManager.getCurrentActivity()
                if (top !is BaseActivity) {
                    top?.finish()
                }
            }
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // Stores the service proxy in a shared helper; the float window is shown only if a book
        // was already being listened to.
        ListenPlayerHelper.service = IListenService.Stub.asInterface(service)
        if (ListenPlayerHelper.currentListenBook != null) {
            ListenFloatManager.initShow(this)
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        ListenPlayerHelper.service = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Marks any later creation as warm, so initData then skips the listen-reward request.
        AppApplication.isColdStart = false
        TimerLoop.stopTimer()
        val token = mToken
        if (token != null) {
            ListenPlayerHelper.unbind(token)
            mToken = null
        }
        networkChangeReceiver?.let {
            unregisterReceiver(it)
            networkChangeReceiver = null
        }
    }

    private fun handleTargetAction() {
        // Priority is a pending restore book first, then the intent's target action, then recovery
        // after a process kill; at most one of these opens a screen.
        val targetActionBean = intent.getSerializableExtra(KEY_TARGET_ACTION) as TargetActionBean?
        //判断是否要恢复阅读历史书籍
        val restoreBook = SpUtils.getString("SP_RESTORE_BOOK_INFO")
        if (restoreBook.isNotEmpty()) {
            val bookBean = BookJsonUtils.fromJson(restoreBook, BookBean::class.java)
            // May be an empty string if no chapter was stored.
            var chapterId = SpUtils.getString("SP_RESTORE_BOOK_CHAPTER_ID")
            if (bookBean != null) {
                bookBean.r_open_type = "restore"
                bookBean.r_module = "ad_restore"
                ReadActivity.start(this, bookBean, chapterId)
            }
            // Cleared even when parsing returned null, so a bad stored value is not retried on
            // every launch.
            SpUtils.putString("SP_RESTORE_BOOK_INFO", "")
        } else {
            if (targetActionBean != null) {
                TargetActionHelper.targetActionTurn(this, targetActionBean)
            } else {
                //被系统强杀后是否需要重新进入阅读页面
                handleKillProcessTurn()
            }
        }
    }

    /**
     * 被系统强杀后的恢复：
     * 听书页正常结束且没有听书恢复标记时，恢复15天内未正常结束的阅读页；
     * 否则恢复最后听书的书籍
     */
    private fun handleKillProcessTurn() {
        // Both normal-finish flags default to true and the options flag to false, so with nothing
        // stored neither restore path opens a book.
        val listenFinish = SpUtils.getBoolean("key_listen_page_normal_finish", true)
        val isAfter = SpUtils.getBoolean("key_last_store_select_options")
        // Example: if the user left while audio was playing, onPause wrote false, so listenFinish
        // is false and the else branch reopens the last listened book on its listen page.
        if (listenFinish && !isAfter) {
            if (!SpUtils.getBoolean("key_read_page_normal_finish", true)) {
                val lastRead = SpUtils.getString("key_last_read_page_book")
                val lastReadShowTime = SpUtils.getLong("key_last_read_page_show_time")
                val shownWithin15Days =
                    System.currentTimeMillis() - lastReadShowTime < 15 * 24 * 60 * 60 * 1000L
                if (lastRead.isNotEmpty() && shownWithin15Days) {
                    val lastReadBook = GsonUtils.fromJson(lastRead, BookBean::class.java)
                    lastReadBook.r_module = "restore_read"
                    ReadActivity.start(
                        this,
                        lastReadBook,
                        lastKillProcess = true
                    )
                }
            }
        } else {
            val lastListen = SpUtils.getString("key_last_listen_book")
            if (lastListen.isNotEmpty()) {
                val lastListenBook = GsonUtils.fromJson(lastListen, BookBean::class.java)
                lastListenBook.r_module = "restore_listen"
                ReadActivity.start(
                    this,
                    lastListenBook,
                    isOpenListenPage = true
                )
                // Reset after use so this flag triggers a single listen restore.
                SpUtils.putBoolean("key_last_store_select_options", false)
            }
        }
    }

    private fun getUserInfo() {
        mViewModel.fetchUserProfile()
    }

    private fun initData() {
        getUserInfo()
        if (AppApplication.isColdStart) {
            val currentTime = SpUtils.getLong("listen_free_time", 0L)
            // Requested only on a cold start, passing the stored listen_free_time or 0 if unset;
            // the observer ignores the result.
            mViewModel.fetchListenReward(currentTime)
                .observe(this) { }
        }
    }

    private fun initFragment() {
        val fragments = ArrayList<Fragment>()
        val storeFragment = StoreTabFragment.newInstance()
        val categoryFragment = CategoryTabFragment.newInstance()
        val shelfFragment = ShelfTabFragment.newInstance()
        val mineFragment = MineFragment.newInstance()
        fragments.add(storeFragment)
        fragments.add(categoryFragment)
        fragments.add(shelfFragment)
        fragments.add(mineFragment)
        // This order must match the tab order in initView, because index 2 is used below as the
        // shelf.
        adapter.setData(fragments)
        val lastReadTime = SpUtils.getLong("long_read_date")
        var needShowShelf = false
        // A stored 0 means no reading time was recorded. Example: with a last read one hour ago
        // and longReadLimit above one hour in ms, the shelf opens first.
        if (lastReadTime > 0) {
            val now = Date()
            val time = now.time - lastReadTime
            if (time < AppState.longReadLimit!!) {
                needShowShelf = true
            }
        }
        val restoreBook = SpUtils.getString("SP_RESTORE_BOOK_INFO")
        val tabName: String
        if (needShowShelf || restoreBook.isNotEmpty()) {
            //近期阅读过或有待恢复的书籍时展示书架
            navigationController.setSelect(2)
            tabName = "书架"
        } else {
            tabName = "书城"
        }
        // Reports the tab chosen at startup.
        DataAPI.homeTabShow(tabName)
    }

    private fun listenNetworkStatus() {
        // Listens for the connectivity broadcast by its action string; the receiver is kept in a
        // field so onDestroy can unregister it.
        val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        networkChangeReceiver = NetworkChangeReceiver()
        registerReceiver(networkChangeReceiver, intentFilter)
    }

    private var networkChangeReceiver: NetworkChangeReceiver? = null

    private fun initListener() {
        // Both buttons only post events; the actual check-all and delete happen wherever those
        // keys are observed.
        mBinding.llCheckAll.click { EventBus.with<Boolean>("shelf_check_all_event").post(true) }
        mBinding.llDeleteShelf.click { EventBus.with<Boolean>("shelf_delete_event").post(true) }
    }

    private fun initView() {
        navigationController = mBinding.bottomView.custom()
            .addItem(
                newItem(
                    R.mipmap.icon_tab_store_unchecked, R.mipmap.icon_tab_store_checked, "书城"
                )
            )
            .addItem(
                newItem(
                    R.mipmap.icon_tab_category_unchecked,
                    R.mipmap.icon_tab_category_checked,
                    "分类"
                )
            ).addItem(
                newItem(
                    R.mipmap.icon_tab_shelf_unchecked, R.mipmap.icon_tab_shelf_checked, "书架"
                )
            ).addItem(
                newItem(
                    R.mipmap.icon_tab_mine_unchecked, R.mipmap.icon_tab_mine_checked, "我的"
                )
            ).build()
        // Only the visible page is resumed, and an offscreen limit of 4 keeps all four fragments
        // created.
        adapter = MainPageAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        mBinding.cvContentView.setAdapter(adapter)
        mBinding.cvContentView.setOffscreenPageLimit(4)
        navigationController.addTabItemSelectedListener(object : OnTabItemSelectedListener {
            override fun onSelected(index: Int, old: Int) {
                when (index) {
                    0 -> {
                        DataAPI.homeTabShow("书城")
                        mBinding.cvContentView.setCurrentItem(0, false)
                    }

                    1 -> {
                        DataAPI.homeTabShow("分类")
                        mBinding.cvContentView.setCurrentItem(1, false)
                    }

                    2 -> {
                        DataAPI.homeTabShow("书架")
                        mBinding.cvContentView.setCurrentItem(2, false)
                    }

                    3 -> {
                        DataAPI.homeTabShow("我的")
                        mBinding.cvContentView.setCurrentItem(3, false)
                    }
                }
            }

            override fun onRepeat(index: Int) {

            }
        })
    }

    private fun newItem(normalId: Int, selectedId: Int, text: String): BaseTabItem {
        val normalItemView = TabItemView(this)
        normalItemView.setup(normalId, selectedId, text)
        // Default and checked text colours are both black, so only the icon differs between
        // states.
        normalItemView.setTextDefaultColor(resources.getColor(R.color.black))
        normalItemView.setTextCheckedColor(resources.getColor(R.color.black));
        return normalItemView
    }

    private fun showGenderSelectDialog() {
        val dialog = GenderSelectBottomDialog(this, R.style.DialogTheme)
        dialog.setData { gender ->
            (if (TaskConfigManager.getAppConfig().theme_list != null) {
                showGenderThemeSelectDialog(gender)
            } else {
                // Once the request reports back, the gender is cached locally and the shelf is
                // told to refresh; the theme path does the same.
                mViewModel.userGenderSelect(gender, "").observe(this@MainActivity) {
                    SpUtils.putString("SP_USER_GENDER", gender.toString())
                    appViewModel.updateBookShelf.postValue(true)
                }
            })
        }
    }

    private fun showGenderThemeSelectDialog(gender: Int) {
        val dialog = ThemeSelectBottomDialog(this, R.style.DialogTheme)
        dialog.setData(gender) { selectedGender, themeList ->
            mViewModel.userGenderSelect(selectedGender, themeList).observe(this@MainActivity) {
                SpUtils.putString("SP_USER_GENDER", selectedGender.toString())
                appViewModel.updateBookShelf.postValue(true)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // -1, also used when the intent is null, keeps the current tab.
        val position = intent?.getIntExtra(KEY_TAB_POSITION, -1) ?: -1
        if (position != -1) {
            navigationController.setSelect(position)
        }
    }


    /**
     * While audio is playing, leaving this screen sets the listen flag to false, so a process kill
     * before the next onResume makes handleKillProcessTurn restore listening.
     */
    override fun onPause() {
        super.onPause()
        if (ListenPlayerHelper.isListening()) {
            SpUtils.putBoolean("key_listen_page_normal_finish", false)
        }
    }

    /**
     * Returning here resets both flags to true, so a read or listen session left earlier is no
     * longer restored after a later kill.
     */
    override fun onResume() {
        super.onResume()
        SpUtils.putBoolean("key_read_page_normal_finish", true)
        SpUtils.putBoolean("key_listen_page_normal_finish", true)
    }

    override fun onBackPressed() {
        // Two presses within 2000 ms exit. Example: a press at t stores t; a second press at
        // t+1500 finishes, while one at t+2500 only warns again. The very first press always
        // warns, since 0 + 2000 is in the past.
        if (mBackPressed + 2000 <= System.currentTimeMillis()) {
            showToast("再点击一次返回退出程序")
            mBackPressed = System.currentTimeMillis()
        } else {
            finish()
        }
    }
}
