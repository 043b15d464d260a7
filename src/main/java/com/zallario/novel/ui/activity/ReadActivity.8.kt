package com.zallario.novel.ui.activity

import android.content.ServiceConnection
import android.view.View
import audio.AudioLoadCallback
import com.zallario.base.base.BaseVmActivity
import com.zallario.novel.R
import com.zallario.novel.databinding.ActivityReadBinding
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.ext.drawableImg
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.PageView
import com.cydetra.novel.reader.page.ReadView
import com.cydetra.novel.reader.widget.ReadSettingView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * CoroutineScope is delegated to MainScope(), so coroutines launched directly on the activity run
 * on the main dispatcher and may touch mBinding views.
 */
class ReadActivity : BaseVmActivity<ActivityReadBinding, ReadViewModel>(), ServiceConnection,
    ContentRecyclerView.CallBack, ReadView.CallBack, ReadBook.CallBack, PageView.PageViewCallBack,
    ReadSettingView.CallBack, CoroutineScope by MainScope(), AudioLoadCallback {

    // Refreshes the bottom tab bar icons and the night/day label for the current reading theme.
    private fun updateBottomTabBarUi() {
        // Panel state is read from the views' current visibility, not stored separately. This
        // method must run after a panel is shown or hidden, or the icons will describe the old
        // state.
        val tabSetting = mBinding.readSettingView.visibility == View.VISIBLE
        val tabBookCatalog = mBinding.chapterFl.visibility == View.VISIBLE
        // 2: settings panel open, 0: chapter list open, null: neither
        var tabType: Int? = null
        if (tabSetting)
            tabType = 2
        // This check runs after the settings check, so when both panels are visible the chapter
        // list wins and tabType ends as 0.
        if (tabBookCatalog)
            tabType = 0
        // The theme is read once per call, so a theme change leaves these icons stale until this
        // method runs again.
        val theme = ReadBookConfig.getThemeName()

        // Only the settings button gets its "2" icon in this branch, and the chapter button keeps
        // the plain one. The catalog branch does the reverse, and the null branch uses plain icons
        // for both. At most one button shows a "2" variant at a time.
        if (tabType == 2) {
            // A theme name not listed here falls into the empty else. Every icon and label then
            // keeps whatever the previous call set.
            when (theme) {
                "yellow" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    // teeMenu always receives the same resource as readChapterIbtn, in every theme
                    // and branch, so edits to one must be copied to the other.
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    // The sun button's icon depends only on the theme and is the same whether a
                    // panel is open or not.
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "niu" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "pink" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "snow" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_white2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_white, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_white)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_white, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "green" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_green2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_green, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_green)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_green, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "guyan" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "night" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_black2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_black, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_black)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_black, 1)
                    // The label names the opposite of the current theme. It reads 日间 under night
                    // and 夜间 under every other theme, in all three branches.
                    mBinding.readSunIbtn.text = "日间"
                }
                "white" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_white2, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_white, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_white)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_white, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                else -> {
                }
            }
        } else if (tabType == null) {
            when (theme) {
                "yellow" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "niu" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "pink" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "snow" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_white, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_white, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_white)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_white, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "green" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_green, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_green, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_green)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_green, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "guyan" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "night" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_black, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_black, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_black)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_black, 1)
                    mBinding.readSunIbtn.text = "日间"
                }
                "white" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_white, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_white, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_white)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_white, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                else -> {
                }
            }
        } else {
            // Only tabType 0 reaches this branch, because the checks above assign nothing but 2, 0
            // or null.
            when (theme) {
                "yellow" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "niu" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "pink" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "snow" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_white, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_white2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_white2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_white, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "green" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_green, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_green2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_green2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_green, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "guyan" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_yellow, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_yellow2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_yellow2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_yellow, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                "night" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_black, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_black2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_black2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_black, 1)
                    mBinding.readSunIbtn.text = "日间"
                }
                "white" -> {
                    mBinding.readFontIbtn.drawableImg(R.mipmap.button_shezhi_white, 1)
                    mBinding.readChapterIbtn.drawableImg(R.mipmap.button_mulu_white2, 1)
                    mBinding.teeMenu.setImageResource(R.mipmap.button_mulu_white2)
                    mBinding.readSunIbtn.drawableImg(R.mipmap.button_yejian_white, 1)
                    mBinding.readSunIbtn.text = "夜间"
                }
                else -> {
                }
            }
        }
    }

}
