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
    override fun convert(holder: BaseViewHolder, item: BookBean) {
        holder.getView<ImageView>(R.id.iv_cover).load(item.cover_url)
        holder.setText(R.id.tv_book_name, item.name_public)
        holder.setText(R.id.tv_author, item.author)
        holder.setText(R.id.tv_brief, item.briefStr)
    }
}
