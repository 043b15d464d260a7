package com.zallario.novel.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zallario.base.base.BaseActivity

/**
 * 标签分类页（最简：显示标签；分类列表由分类一期补全）
 */
class CategoryTabActivity : BaseActivity() {

    companion object {
        fun start(context: Context, tag: String?, tagType: String?, channel: Int?) {
            context.startActivity(
                Intent(context, CategoryTabActivity::class.java)
                    .putExtra("tag", tag).putExtra("tag_type", tagType).putExtra("channel", channel)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra("tag") })
    }
}
