/*
 * Bottom dialog where a new user picks preferred themes. setData fills a grid with one toggleable
 * label per theme, taken from the app config's male list for gender 1 and the female list
 * otherwise, and then shows the dialog. Confirm dismisses it and returns the gender with the
 * selected texts joined by commas.
 */
package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zalroro.peanut.videoAd.manager.TaskConfigManager

/**
 *  @explain 新用户偏好题材选择 底部弹窗，题材取自配置 theme_list，setData 后即显示
 */
class ThemeSelectBottomDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    init {
        setContentView(R.layout.dialog_bottom_theme_select)
        window?.bottomSheet()
        setCanceledOnTouchOutside(false)
    }

    /** 确认时回调性别和选中的题材（逗号分隔） */
    fun setData(gender: Int, onSelect: (selectedGender: Int, themeList: String) -> Unit) {
        val themes = TaskConfigManager.getAppConfig().theme_list
        val grid = findViewById<GridLayout>(R.id.gl_themes)
        // The grid is cleared first so that a repeated setData doesn't add the labels twice.
        grid.removeAllViews()
        (if (gender == 1) themes?.male else themes?.female).orEmpty().forEach { theme ->
            val tv = LayoutInflater.from(context).inflate(R.layout.item_theme_select, grid, false) as TextView
            tv.text = theme
            tv.click { tv.isSelected = !tv.isSelected }
            grid.addView(tv)
        }
        findViewById<View>(R.id.tv_confirm).click {
            // The selection lives only in each label's isSelected. For example, picking two labels
            // A and B yields "A,B" in grid order, and picking none yields an empty string.
            val selected = (0 until grid.childCount).map { grid.getChildAt(it) as TextView }.filter { it.isSelected }
            dismiss()
            onSelect(gender, selected.joinToString(",") { it.text })
        }
        show()
    }
}
