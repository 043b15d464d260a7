/*
 * Offers other books when the user leaves the reader. setData fills in a title and one clickable
 * row per recommended book, then shows the dialog. A book tap opens that book in ReadActivity and
 * calls onClose, exit calls onClose only, and continue just dismisses so reading goes on.
 */
package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zallario.novel.ui.activity.ReadActivity
import com.zalroro.common.bean.BackReadRetentionBean

/**
 * 退出阅读挽留：推荐几本书，点书去读，或退出阅读
 */
class BackReadRetentionDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    init {
        setContentView(R.layout.dialog_back_read_retention)
    }

    /**
     * @param bookId 正在读的书，不再推荐给自己
     * @param onClose 离开阅读器
     */
    fun setData(bookId: Long, bean: BackReadRetentionBean, onClose: () -> Unit) {
        findViewById<TextView>(R.id.tv_title).text = bean.title
        val books = findViewById<LinearLayout>(R.id.ll_books)
        // Rows are cleared first, so calling setData again does not stack the old books.
        books.removeAllViews()
        // Ids are compared as strings, so bookId 123 filters out a book whose id is "123".
        bean.list.filter { it.id != bookId.toString() }.forEach { book ->
            val item = LayoutInflater.from(context).inflate(R.layout.item_retention_book, books, false) as TextView
            item.text = book.name_public
            item.click {
                dismiss()
                ReadActivity.start(context, book)
                onClose()
            }
            books.addView(item)
        }
        findViewById<TextView>(R.id.tv_continue).click { dismiss() }
        findViewById<TextView>(R.id.tv_exit).click {
            dismiss()
            onClose()
        }
        show()
    }
}
