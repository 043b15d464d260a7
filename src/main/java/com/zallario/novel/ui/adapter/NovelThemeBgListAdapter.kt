/*
 * Binds each theme cell from a nullable ReadThemeBean, showing its display name and, when colors
 * are present, its background and font colors.
 */
package com.zallario.novel.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cydetra.novel.reader.data.ReadThemeBean
import com.zallario.novel.R

/**
 * 更多主题背景：两列，每格是主题的底色和名称
 */
class NovelThemeBgListAdapter(list: List<ReadThemeBean?>) :
    BaseQuickAdapter<ReadThemeBean?, BaseViewHolder>(R.layout.item_novel_theme_bg, list.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: ReadThemeBean?) {
        // themeNameDes is preferred and themeName is the fallback; a null item yields null text.
        holder.setText(R.id.tv_theme_name, item?.themeNameDes ?: item?.themeName)
        item?.colors?.let {
            // Both colors go through Color.parseColor, which throws IllegalArgumentException on a
            // string it cannot parse.
            holder.setBackgroundColor(R.id.tv_theme_name, Color.parseColor(it.background))
            holder.setTextColor(R.id.tv_theme_name, Color.parseColor(it.font))
        }
    }
}
