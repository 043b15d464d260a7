package com.zallario.novel.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zallario.base.base.BaseActivity
import com.zalroro.common.bean.BookBean

/**
 * 听书页（最简：显示书名；播放由听书一期补全）
 */
class ListenBookActivity : BaseActivity() {

    companion object {
        fun start(context: Context, book: BookBean?, fromRead: Boolean) {
            context.startActivity(
                Intent(context, ListenBookActivity::class.java).putExtra("key_book_bean", book).putExtra("from_read", fromRead)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getParcelableExtra<BookBean>("key_book_bean")?.name_public })
    }
}
