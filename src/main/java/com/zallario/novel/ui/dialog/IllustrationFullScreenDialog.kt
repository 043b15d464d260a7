package com.zallario.novel.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zalroro.common.bean.ChapterIllustrationBean

/**
 * 插画全屏（最简：显示插画说明；图片、点赞、评论由阅读器扩展一期补全）
 */
class IllustrationFullScreenDialog : DialogFragment() {
    private var bean: ChapterIllustrationBean? = null

    fun setData(
        activity: Activity, position: Int, bean: ChapterIllustrationBean,
        onComment: (illustrationId: Int) -> Unit, onLike: (illustrationId: Int, attitudeType: Int) -> Unit
    ) {
        this.bean = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = bean?.desc }
}
