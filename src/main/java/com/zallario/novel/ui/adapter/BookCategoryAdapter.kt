/*
 * Renders the category page as a mixed list of filter rows, book rows and an empty row, and turns
 * chip taps into filter callbacks. Every filter row goes through bindChips, which rebuilds its
 * chips from the bean's list. A tap runs toggle to compute the new selection, writes it back into
 * the list items, reports the selected texts or option value to ActionListener, then refreshes the
 * row so the chips redraw from the updated state. Book rows load cover and text, dim when mViewGod
 * and is_gray are both 1, and get a fresh exposure tracker.
 */
package com.zallario.novel.ui.adapter

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coil.load
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.zallario.novel.R
import com.zallario.novel.app.report.DataAPI
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.CategoryBookData
import com.zalroro.common.bean.CategoryLabelData
import com.zalroro.common.bean.CategoryOptionData
import com.zalroro.common.bean.CategoryThemeData
import com.zalroro.common.bean.ICategoryType
import com.zalroro.common.util.TrackerViewHolder
import com.zalroro.common.util.ViewExposureTracker

/**
 * 分类页：主题、情节/风格/角色标签、完结/字数选项、书籍、空页。
 * 标签按 search_field 区分，多选以逗号拼接且不超过 multiple_limit；选项单选，再点取消。书籍露出时缓存曝光
 */
class BookCategoryAdapter(
    data: ArrayList<ICategoryType>,
    private val listener: ActionListener,
    channel: Int
) : BaseMultiItemQuickAdapter<ICategoryType, TrackerViewHolder>(data) {

    /**
     * Callbacks receive the whole current selection, not a change: multi-select rows send
     * comma-joined texts, and option rows send their opt value.
     */
    interface ActionListener {
        fun selectIsFinish(isFinished: Int)
        fun selectPlot(plot: String)
        fun selectRole(role: String)
        fun selectStyle(style: String)
        fun selectTheme(theme: String)
        fun selectWordsRange(wordsRange: Int)
    }

    /**
     * Set through upViewGodStatus; only the value 1 enables dimming of gray books. Assigning it
     * does not refresh any rows by itself.
     */
    private var mViewGod = 0

    init {
        // Types 1 to 3 share the filter layout because all of them are drawn by bindChips; convert
        // binds nothing for items that are none of its four handled classes.
        addItemType(1, R.layout.item_category_filter)
        addItemType(2, R.layout.item_category_filter)
        addItemType(3, R.layout.item_category_filter)
        addItemType(4, R.layout.item_book)
        addItemType(5, R.layout.item_category_empty)
    }

    /** 大神页中已读的书置灰 */
    fun upViewGodStatus(viewGod: Int) {
        mViewGod = viewGod
    }

    override fun convert(holder: TrackerViewHolder, item: ICategoryType) {
        when (item) {
            is CategoryThemeData -> item.themeListBean.run {
                bindChips(holder, title, list.map { it.text }, list.map { it.isSelected }) { index ->
                    toggle(list.map { it.isSelected }, index, multiple_limit).forEachIndexed { i, s -> list[i].isSelected = s }
                    listener.selectTheme(list.filter { it.isSelected }.joinToString(",") { it.text })
                }
            }
            is CategoryLabelData -> item.labelListBean.run {
                bindChips(holder, title, list.map { it.text }, list.map { it.isSelected }) { index ->
                    toggle(list.map { it.isSelected }, index, multiple_limit).forEachIndexed { i, s -> list[i].isSelected = s }
                    val value = list.filter { it.isSelected }.joinToString(",") { it.text }
                    // An unknown search_field still updates the selection but calls no listener
                    // method.
                    when (search_field) {
                        "plot" -> listener.selectPlot(value)
                        "style" -> listener.selectStyle(value)
                        "role" -> listener.selectRole(value)
                    }
                }
            }
            is CategoryOptionData -> item.selectConfigBean.run {
                bindChips(holder, title, list.map { it.text }, list.map { it.isSelected }) { index ->
                    toggle(list.map { it.isSelected }, index, 1).forEachIndexed { i, s -> list[i].isSelected = s }
                    val opt = list.firstOrNull { it.isSelected }?.opt
                    // Tapping the selected option clears it, leaving nothing selected, so
                    // is_finished then reports -1 and the word-range filter reports 0.
                    if (search_field == "is_finished") listener.selectIsFinish(opt ?: -1) else listener.selectWordsRange(opt ?: 0)
                }
            }
            is CategoryBookData -> item.bookBean.run {
                holder.getView<ImageView>(R.id.iv_cover).load(cover_url)
                holder.setText(R.id.tv_book_name, name_public)
                holder.setText(R.id.tv_author, author)
                holder.setText(R.id.tv_brief, briefStr)
                holder.itemView.alpha = if (mViewGod == 1 && is_gray == 1) 0.5f else 1f
                // unbind is called before the tracker is replaced, so a recycled holder is reset
                // before it gets this book's tracker.
                holder.unbind()
                holder.tracker = ViewExposureTracker(holder.itemView, this).apply {
                    // Position and module are set to "category" right before the exposure is
                    // cached.
                    setOnViewExposureListener {
                        r_postion = "category"
                        r_module = "category"
                        DataAPI.cacheExposureEvent(it as BookBean, false)
                    }
                }
            }
        }
    }

    /** 点第 index 项后的选中状态：选中的取消；单选时只留新项；多选已满时不变 */
    private fun toggle(selected: List<Boolean>, index: Int, limit: Int): List<Boolean> = when {
        // Cases are checked in order, so deselecting always wins and a full multi-select can still
        // drop an item. Example with limit 3 and [true,false,true,false]: tapping 0 gives
        // [false,false,true,false], and tapping 1 gives [true,true,true,false]. With limit 1, or 0
        // and below, tapping 2 on [true,false,false] gives [false,false,true].
        selected[index] -> selected.mapIndexed { i, s -> s && i != index }
        limit <= 1 -> selected.indices.map { it == index }
        selected.count { it } >= limit -> selected
        else -> selected.mapIndexed { i, s -> s || i == index }
    }

    private fun bindChips(holder: TrackerViewHolder, title: String, texts: List<String>, selected: List<Boolean>, onClick: (Int) -> Unit) {
        holder.setText(R.id.tv_title, title)
        val options = holder.getView<LinearLayout>(R.id.ll_options)
        // Chips are rebuilt on every bind, so old views and their listeners are dropped; texts and
        // selected must have the same length.
        options.removeAllViews()
        texts.forEachIndexed { index, text ->
            val chip = LayoutInflater.from(context).inflate(R.layout.item_category_chip, options, false) as TextView
            chip.text = text
            chip.isSelected = selected[index]
            chip.setOnClickListener {
                onClick(index)
                // bindingAdapterPosition is read at click time, so the refresh targets the row's
                // current place even after earlier rows moved.
                notifyItemChanged(holder.bindingAdapterPosition)
            }
            options.addView(chip)
        }
    }
}
