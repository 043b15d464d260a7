package com.zallario.novel.ui.activity

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.view.View
import callback.ActivityCallback
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.d1_2
import com.blankj.utilcode.util.f_2
import com.blankj.utilcode.util.x0_2
import com.zallario.base.base.BaseVmActivity
import com.zallario.base.extension.click
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zallario.novel.app.listener.floatview.ListenFloatManager
import com.zallario.novel.app.listener.player.PlayerController
import com.zallario.novel.databinding.ActivityReadBinding
import com.zallario.novel.ui.dialog.BookCommentBottomSheetDialog
import com.zallario.novel.ui.dialog.BookInfoBottomSheetDialog
import com.zallario.novel.ui.pop.CommentSwitchPop
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zalroro.common.bean.BookBean
import com.cydetra.novel.reader.application.appViewModel
import com.cydetra.novel.reader.bean.BookDetailsBean
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.ext.drawableImg
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.PageView
import com.cydetra.novel.reader.page.ReadView
import com.cydetra.novel.reader.utils.NovelThemeBgUtils
import com.cydetra.novel.reader.widget.ReadSettingView
import eventbus.MessageBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class ReadActivity : BaseVmActivity<ActivityReadBinding, ReadViewModel>(), ServiceConnection,
    ContentRecyclerView.CallBack, ReadView.CallBack, ReadBook.CallBack, PageView.PageViewCallBack,
    ReadSettingView.CallBack, CoroutineScope by MainScope(), ActivityCallback{

    private var isReverseOrder = false

    @JvmField
    var mBookBean: BookBean? = null

    @JvmField
    var mBookDetailBean: BookDetailsBean? = null

    private var bookCommentBottomSheetDialog: BookCommentBottomSheetDialog? = null
    private var bookInfoBottomSheetDialog: BookInfoBottomSheetDialog? = null

    private fun saveLastReadBook(bookBean: BookBean?) {
        // A null book is not saved, but the widget broadcast is still attempted, and it returns
        // early on null.
        bookBean?.let {
            val string = GsonUtils.toJson(it)
            SpUtils.putString("key_last_read_book", string)
        }
        sendBroadcastForAppWidget(bookBean)
    }


    private fun sendBroadcastForAppWidget(bookBean: BookBean?) {
        // Only sends when the widget flag is set and a book exists. Failures are swallowed so a
        // broadcast error never interrupts reading.
        if (SpUtils.getBoolean("key_add_read_widget") && bookBean != null) {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = "android.appwidget.action.APPWIDGET_UPDATE"
            try {
                sendBroadcast(intent)
            } catch (e: Throwable) {
            }

        }
    }

    private fun setChapterSortIcon() {
        // The label names the other order: a reversed list shows "正序", a natural one shows "倒序".
        mBinding.sortTv.text = if (isReverseOrder) "正序" else "倒序"

        // Night uses the "_n" icon variants; the "_z" suffix marks the reversed-order icon.
        if (ReadBookConfig.themeName == "night") {
            mBinding.sortTv.drawableImg(if (isReverseOrder) R.mipmap.chapter_sort_icon_n_z else R.mipmap.chapter_sort_icon_n, 0)
        } else {
            mBinding.sortTv.drawableImg(if (isReverseOrder) R.mipmap.chapter_sort_icon_z else R.mipmap.chapter_sort_icon, 0)
        }
    }

    private fun setMenuView(showMenu: Boolean) {
        mBinding.bottomCl.visibility = if (showMenu) View.VISIBLE else View.GONE
        // With no active player, the listen bar simply follows the menu. With a player, the float
        // view appears with the menu and is removed when the menu hides.
        if (PlayerController.getCurrentPlayer() == null) {
            mBinding.rlListenBook.visibility = if (showMenu) View.VISIBLE else View.GONE
        } else {
            if (showMenu){
                ListenFloatManager.initShow(this@ReadActivity,true)
                val bId = PlayerController.getCurrentBook().id
                // When the player holds this same book, the listen bar's visibility is left as it
                // was.
                if (bId != mBookBean?.id){
                    mBinding.rlListenBook.visibility = View.VISIBLE
                }
            }else{
                ListenFloatManager.remove(this@ReadActivity)
                mBinding.rlListenBook.visibility = View.GONE
            }
        }
    }


    private fun setReadBookStyle(name: String){
        var readThemeBeanData = appViewModel.themeBeanList.firstOrNull {
            d1_2.a(name, it?.themeName)
        }

        // Fall back to the default yellow theme when the requested one is missing
        if (readThemeBeanData == null){
            readThemeBeanData = appViewModel.themeBeanList.firstOrNull { d1_2.a("yellow", it?.themeName) }
        }

        ReadBookConfig.config.apply {
            // Needs themeBeanList to hold either the requested theme or a "yellow" entry,
            // otherwise this throws NullPointerException.
            textColor = readThemeBeanData!!.colors.font
            fontTitle = readThemeBeanData.colors.fontTitle
            lightColor = readThemeBeanData.colors.lightColor
            tipColor = readThemeBeanData.colors.tipColor
            mostLightColor = readThemeBeanData.colors.mostLightColor
            mostTipColor = readThemeBeanData.colors.mostTipColor
            seekCancelColor = readThemeBeanData.colors.seekCancelColor
            seekbarBgColor = readThemeBeanData.colors.seekbarBgColor
            seekbarTextColor = readThemeBeanData.colors.seekbarTextColor
            seekbarLineColor = readThemeBeanData.colors.seekbarLineColor
            tagBgColor = readThemeBeanData.colors.tagBgColor
            tagTextColor = readThemeBeanData.colors.tagTextColor
            backBtnColor = readThemeBeanData.colors.backBtnColor
            startReadStorkColor = readThemeBeanData.colors.startReadStorkColor
            readInsertBg = readThemeBeanData.colors.readInsertBg
            addBookMarkBg = readThemeBeanData.colors.addBookMarkBg
            tint = readThemeBeanData.colors.tint
            highLight = readThemeBeanData.colors.highLight
            fontSelected = readThemeBeanData.colors.fontSelected
            thumbColor = readThemeBeanData.colors.thumbColor
            settingItemBg = readThemeBeanData.colors.settingItemBg
            backgroundLight = readThemeBeanData.colors.backgroundLight
            textLight = readThemeBeanData.colors.textLight
            background = readThemeBeanData.colors.background
            bookmarkBg = readThemeBeanData.colors.bookmarkBg
            bookmarkImageColor = readThemeBeanData.colors.bookmarkImageColor
            // An empty or null readFooterBg falls back to the theme background colour (type 1);
            // otherwise the theme's own footer value is used (type 2).
            if (readThemeBeanData.readFooterBg.isNullOrEmpty()){
                readFooterBg = readThemeBeanData.colors.background
                readFooterBgType = 1
            }else{
                readFooterBg = readThemeBeanData.readFooterBg!!
                readFooterBgType = 2
            }
            themeName = readThemeBeanData.themeName
        }
        ReadBookConfig.bgMeanColor = ReadBookConfig.background
        if (!d1_2.g(readThemeBeanData!!.bg.image)){
            // The drawable arrives through a callback, so the view refresh is posted to the UI
            // thread whichever thread delivers it.
            NovelThemeBgUtils.getInstance().loadThemeBgDrawable(readThemeBeanData, {drawable->
                ReadBook.bgDrawable = drawable
                runOnUiThread {
                    mBinding.readView.upBg()
                }
             })
        }
        // Night is applied but not persisted by saveStyle; every other theme is saved.
        if (!d1_2.a(readThemeBeanData.themeName, "night")){
            ReadBookConfig.saveStyle()
        }
        // Tells other observers of "upSkinChange" that the skin has just been switched.
        val bbvu = MessageBus.get<Boolean>("upSkinChange")
        bbvu.post(true)
    }

    private fun setStatusBar() {
        if (ReadBookConfig.themeName == "night") {
            f_2.L(this, false)
        } else {
            f_2.L(this, true)
        }
    }

    private fun showBookInfoDialog() {
        // Created once and reused; the data is reapplied on every call so it reflects the current
        // book details.
        if (bookInfoBottomSheetDialog == null) {
            bookInfoBottomSheetDialog = BookInfoBottomSheetDialog(this, R.style.DialogTheme)
        }
        bookInfoBottomSheetDialog?.setData(ReadBook.bookDetailBean?.brief, ReadBook.bookDetailBean?.sub_theme, ReadBook.bookDetailBean?.tags, {
               CategoryTabActivity.start(this@ReadActivity, it.text, it.type, mBookDetailBean?.channel)
        },{
            mBinding.readView.nextPageByAnim()
        },{
           // If ReadBook.book is null, toString on the null-safe chain yields the text "null".
           showUserReportDialog(8, ReadBook.book?.bookId.toString())
        })
    }


    private fun showBottomCommentDialog() {
        // A new dialog is built on each call. Data is set only when both the book details and the
        // comment list are non-null.
        bookCommentBottomSheetDialog = BookCommentBottomSheetDialog(this, R.style.DialogTheme)
        ReadBook.bookDetailBean?.let {
            it.comment_list?.let { commentList ->
                bookCommentBottomSheetDialog?.setData(commentList, {
                    mBinding.readView.nextPageByAnim()
                })
            }
        }
    }


    private fun showCommentSwitchPop(context: Context){
        CommentSwitchPop.Builder(context)
            .setXOffset(-x0_2.i()/2)
            .setYOffset(20)
            .setCallBack(object : CommentSwitchPop.CallBack {
                override fun commentSwitchChange() {
                    // The content is reloaded before the switch UI updates, so both follow the new
                    // comment setting.
                    ReadBook.loadContent(true)
                    updateCommentSwitchUi()
                }
            })
            .showAsDropDown(mBinding.tvCommentSwitch)
    }

    private fun showGestureGuide(){
        // The gesture guide is only shown the first time the reader opens
        if (!SpUtils.getBoolean("key_is_show_read_gesture_guide")){
            val guideView = mBinding.vsGestureGuide.inflate()
            // The flag is written right after inflating, so later opens skip the guide even if
            // this one is never dismissed.
            SpUtils.putBoolean("key_is_show_read_gesture_guide",true)
            guideView.click {
                guideView.visibility = View.GONE
            }
        }
    }


}
