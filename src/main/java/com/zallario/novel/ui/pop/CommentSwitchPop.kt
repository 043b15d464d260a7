/*
 * Focusable popup with four comment-display checkboxes, each bound to its own SpUtils key. Each
 * box starts from its stored value, and every change stores the new value and calls
 * commentSwitchChange. Only Builder can create the popup; it collects the offsets and callback,
 * then builds and shows the popup in one step.
 */
package com.zallario.novel.ui.pop

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.PopupWindow
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R

/**
 * 评论显示开关气泡：段评数、神评、更多神评、态度卡，各存一个 SP 开关（默认开），改动后回调 commentSwitchChange
 */
class CommentSwitchPop private constructor(context: Context, callBack: CallBack?) :
    PopupWindow(LayoutInflater.from(context).inflate(R.layout.pop_comment_switch, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    init {
        mapOf(
            R.id.cb_comment_pop to "key_comment_pop_switch_status",
            R.id.cb_god_comment to "key_god_comment_switch_status",
            R.id.cb_god_comment_more to "key_god_comment_more_switch_status",
            R.id.cb_attitude to "key_attitude_switch_status",
        ).forEach { (id, key) ->
            contentView.findViewById<CheckBox>(id).run {
                isChecked = SpUtils.getBooleanTrue(key)
                // The listener is attached after isChecked is set, so filling in the stored value
                // neither writes it back nor fires the callback.
                setOnCheckedChangeListener { _, checked ->
                    SpUtils.putBoolean(key, checked)
                    callBack?.commentSwitchChange()
                }
            }
        }
    }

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

        /**
         * Each call creates and shows a new popup under anchor, shifted by the stored offsets.
         */
        fun showAsDropDown(anchor: View): CommentSwitchPop =
            CommentSwitchPop(context, callBack).apply { showAsDropDown(anchor, xOffset, yOffset) }
    }
}
