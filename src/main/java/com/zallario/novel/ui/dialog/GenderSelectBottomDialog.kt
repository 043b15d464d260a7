package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zallario.novel.databinding.DialogBottomGenderSelectBinding

/**
 *  @explain 新用户性别选择 底部弹窗，setData 后即显示；1 男生 2 女生
 */
class GenderSelectBottomDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private val binding = DialogBottomGenderSelectBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.main_menu_animStyle)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(false)
        binding.ivClose.click { dismiss() }
    }

    fun setData(onSelect: (gender: Int) -> Unit) {
        binding.tvBoy.click {
            dismiss()
            onSelect(1)
        }
        binding.tvGirl.click {
            dismiss()
            onSelect(2)
        }
        show()
    }
}
