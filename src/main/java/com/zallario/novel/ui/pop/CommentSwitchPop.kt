package com.zallario.novel.ui.pop

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/**
 * 评论显示开关气泡（最简：弹出说明；各开关由阅读器扩展一期补全）
 */
class CommentSwitchPop private constructor(context: Context) :
    PopupWindow(TextView(context).apply { text = "评论开关" }, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    interface CallBack {
        fun commentSwitchChange()
    }

    class Builder(private val context: Context) {
        private var xOffset = 0
        private var yOffset = 0
        private var callBack: CallBack? = null

        fun setXOffset(x: Int) = apply { xOffset = x }
        fun setYOffset(y: Int) = apply { yOffset = y }
        fun setCallBack(cb: CallBack) = apply { callBack = cb }

        fun showAsDropDown(anchor: View): CommentSwitchPop =
            CommentSwitchPop(context).apply { showAsDropDown(anchor, xOffset, yOffset) }
    }
}
