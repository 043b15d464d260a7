/*
 * Builds a vertical box with a 24dp icon above an 11sp title and keeps the icon ids and colors in
 * fields. Every setter re-applies setChecked with the stored flag, so setup and the two color
 * setters may be called in any order, before or after the tab strip toggles selection.
 */
package com.zallario.novel.widget

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem

/**
 * 底部 tab：图标 + 标题，选中时换图标和文字颜色
 */
class TabItemView(context: Context) : BaseTabItem(context) {
    private val icon = ImageView(context)
    private val title = TextView(context)
    private var normalIcon = 0
    private var checkedIcon = 0
    /**
     * Colors start at 0, which is fully transparent, so the title stays invisible until the color
     * for its current state is set.
     */
    private var defaultColor = 0
    private var checkedColor = 0
    private var checked = false

    init {
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        box.gravity = Gravity.CENTER
        // Converts 24dp to pixels, e.g. 72 px at density 3.
        val size = (24 * resources.displayMetrics.density).toInt()
        box.addView(icon, LinearLayout.LayoutParams(size, size))
        title.textSize = 11f
        title.gravity = Gravity.CENTER
        box.addView(title)
        addView(box, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setup(normalIconRes: Int, checkedIconRes: Int, text: String) {
        normalIcon = normalIconRes
        checkedIcon = checkedIconRes
        title.text = text
        setChecked(checked)
    }

    fun setTextDefaultColor(color: Int) {
        defaultColor = color
        setChecked(checked)
    }

    fun setTextCheckedColor(color: Int) {
        checkedColor = color
        setChecked(checked)
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        icon.setImageResource(if (checked) checkedIcon else normalIcon)
        title.setTextColor(if (checked) checkedColor else defaultColor)
    }
}
