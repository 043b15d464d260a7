/*
 * Asks, when the user leaves the reader, whether to add the book to the shelf; show wires the
 * three buttons and then displays the dialog.
 */
package com.zallario.novel.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zallario.novel.databinding.DialogAddShelfTipBinding

/**
 * 退出阅读时提示加入书架
 */
class AddShelfTipDialog(activity: Activity) : Dialog(activity, R.style.DialogTheme) {

    private val binding = DialogAddShelfTipBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
    }

    /**
     * @param onNotAdd 不加入，直接离开
     * @param onAdd 加入书架
     */
    fun show(onNotAdd: () -> Unit, onAdd: () -> Unit) {
        binding.ivClose.click { dismiss() }
        // Both choices dismiss the dialog before running their callback; closing with ivClose runs
        // neither callback.
        binding.tvNotAdd.click {
            dismiss()
            onNotAdd()
        }
        binding.tvAddShelf.click {
            dismiss()
            onAdd()
        }
        show()
    }
}
