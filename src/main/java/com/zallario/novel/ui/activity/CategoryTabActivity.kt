/*
 * Hosts a CategoryTabFragment built from the tag, tag type and channel passed to start, with the
 * back arrow shown.
 */
package com.zallario.novel.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zallario.base.base.BaseActivity
import com.zallario.novel.ui.fragment.CategoryTabFragment

/**
 * 从书籍标签打开的分类页：选中标签所在频道并预选该标签，带返回箭头
 */
class CategoryTabActivity : BaseActivity() {

    companion object {
        private const val KEY_TAG = "key_tag"
        private const val KEY_TAG_TYPE = "key_tag_type"
        private const val KEY_CHANNEL = "key_channel"

        /** channel 为空时按保存的或用户的频道选择 */
        fun start(context: Context, tag: String?, tagType: String?, channel: Int?) {
            val intent = Intent(context, CategoryTabActivity::class.java)
            intent.putExtra(KEY_TAG, tag)
            intent.putExtra(KEY_TAG_TYPE, tagType)
            // An Int extra cannot hold null, so a missing channel is sent as -1, the same default
            // that onCreate reads back.
            intent.putExtra(KEY_CHANNEL, channel ?: -1)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the existing fragment, so adding one only
        // on a fresh start avoids two stacked copies in android.R.id.content.
        if (savedInstanceState == null) {
            val fragment = CategoryTabFragment.newInstance(
                intent.getStringExtra(KEY_TAG),
                intent.getStringExtra(KEY_TAG_TYPE),
                intent.getIntExtra(KEY_CHANNEL, -1),
                showBack = true
            )
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }
}
