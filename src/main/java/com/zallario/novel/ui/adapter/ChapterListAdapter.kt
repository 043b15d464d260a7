/*
 * Lists chapter names, coloring the row at currentIndex with the reader's highlight color and
 * every other row with its tip color.
 */
package com.zallario.novel.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cydetra.novel.reader.bean.Chapter
import com.cydetra.novel.reader.config.ReadBookConfig
import com.zallario.novel.R

/**
 * 阅读器目录，当前章节高亮
 */
class ChapterListAdapter(val bookId: Long = 0) : BaseQuickAdapter<Chapter, BaseViewHolder>(R.layout.item_chapter_list) {

    /** 当前章节在 data 中的位置，-1 为不在列表中 */
    private var currentIndex = -1

    /**
     * Refreshes the old row so it drops its highlight and the new row so it gains one; an index
     * outside data, such as -1, is stored but not refreshed.
     */
    fun setCurrentIndex(index: Int) {
        val old = currentIndex
        currentIndex = index
        if (old in data.indices) notifyItemChanged(old)
        if (index in data.indices) notifyItemChanged(index)
    }

    override fun convert(holder: BaseViewHolder, item: Chapter) {
        holder.setText(R.id.tv_chapter_name, item.name)
        holder.setTextColor(
            R.id.tv_chapter_name,
            if (holder.layoutPosition == currentIndex) ReadBookConfig.highLight else ReadBookConfig.tipColor
        )
    }
}
