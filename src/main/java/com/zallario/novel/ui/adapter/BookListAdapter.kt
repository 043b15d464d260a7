/*
 * Binds one book per row from BookBean fields. While checkedIds is set, it also shows a check mark
 * that is selected when the book's id is in that set.
 */
package com.zallario.novel.ui.adapter

import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zallario.novel.R
import com.zalroro.common.bean.BookBean

/**
 * 书籍列表（书城、搜索结果、书架共用）：封面、书名、作者、简介
 */
class BookListAdapter : BaseQuickAdapter<BookBean, BaseViewHolder>(R.layout.item_book) {
    /** 书架编辑时选中的书籍 id；为 null 时不在编辑，不显示勾选 */
    var checkedIds: MutableSet<String>? = null

    override fun convert(holder: BaseViewHolder, item: BookBean) {
        holder.getView<ImageView>(R.id.iv_cover).load(item.cover_url)
        holder.setText(R.id.tv_book_name, item.name_public)
        holder.setText(R.id.tv_author, item.author)
        holder.setText(R.id.tv_brief, item.briefStr)
        // A null set hides the check view, while an empty set shows it unchecked for every book.
        // convert reads the set only on bind, so rows must be refreshed after it changes.
        holder.setGone(R.id.iv_check, checkedIds == null)
        holder.getView<ImageView>(R.id.iv_check).isSelected = checkedIds?.contains(item.id) == true
    }
}
