package com.zallario.novel.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zallario.base.base.BaseActivity
import com.zalroro.common.bean.BookBean

/**
 * 书末推荐页（最简：显示书名；推荐列表由阅读器扩展一期补全）
 */
class BookEndRecommendActivity : BaseActivity() {

    companion object {
        fun start(context: Context, book: BookBean) {
            context.startActivity(Intent(context, BookEndRecommendActivity::class.java).putExtra("key_book_bean", book))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getParcelableExtra<BookBean>("key_book_bean")?.name_public })
    }
}
