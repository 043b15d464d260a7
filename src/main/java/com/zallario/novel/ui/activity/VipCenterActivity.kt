package com.zallario.novel.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zallario.base.base.BaseActivity

/**
 * 会员中心（最简：打开即可；会员信息与购买由会员一期补全）
 */
class VipCenterActivity : BaseActivity() {

    companion object {
        fun start(context: Context, from: String) {
            context.startActivity(Intent(context, VipCenterActivity::class.java).putExtra("from", from))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "会员中心" })
    }
}
