/*
 * Styles a dialog window as a bottom sheet; the dialogs call it right after setContentView.
 */
package com.zallario.novel.ui.dialog

import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.zallario.novel.R

/**
 * 底部弹窗：铺满宽度、贴底、从下方滑入，背景由布局自己画
 */
fun Window.bottomSheet() {
    // Removing the decor padding and making the window background transparent lets the layout span
    // the full width.
    decorView.setPadding(0, 0, 0, 0)
    setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    setGravity(Gravity.BOTTOM)
    setWindowAnimations(R.style.main_menu_animStyle)
    setBackgroundDrawableResource(android.R.color.transparent)
}
