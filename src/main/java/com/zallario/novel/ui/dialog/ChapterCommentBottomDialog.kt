package com.zallario.novel.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zalroro.common.bean.AttitudeBean

/**
 * 章评/段评/图评底部弹窗（最简：显示标题；评论列表、点赞、态度由阅读器扩展一期补全）
 * commentType：1 书评，2 章评，3 段评，4 图评
 */
class ChapterCommentBottomDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    fun setData(
        activity: Activity, vm: ReadViewModel, commentType: Int, content: String?, title: String?,
        count: Int?, illustrationId: Int?, bean: AttitudeBean?,
        onLike: (commentId: String, attitudeType: Int, isLike: Boolean) -> Unit,
        onAttitude: (cur: Int, type: Int, id: Int) -> Unit,
        onSwitchChanged: () -> Unit, onReport: (commentId: String) -> Unit
    ) {
        setContentView(TextView(context).apply { text = title ?: content })
        show()
    }
}
