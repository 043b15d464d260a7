/*
 * Bottom dialog for a new user's gender choice. setData wires both options and then shows the
 * dialog, so callers call setData instead of show. Each option dismisses the dialog before
 * reporting 1 or 2.
 */
package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import com.zallario.base.extension.click
import com.zallario.novel.databinding.DialogBottomGenderSelectBinding

/**
 *  @explain 新用户性别选择 底部弹窗，setData 后即显示；1 男生 2 女生
 */
class GenderSelectBottomDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private val binding = DialogBottomGenderSelectBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        window?.bottomSheet()
        // Outside taps don't close it; only the close icon or a choice does.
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
