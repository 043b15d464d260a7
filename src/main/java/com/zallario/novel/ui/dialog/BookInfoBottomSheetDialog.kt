/*
 * Shows the book being read in a bottom sheet: cover, title with sub-theme, two brief paragraphs
 * and tappable tags. Cover and title come from ReadBook's shared state, not from the parameters.
 * Close, drag-down, a tag tap, read-on and a long press on the card all dismiss the sheet, and the
 * last three then call their callback.
 */
package com.zallario.novel.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.cydetra.novel.reader.bean.Tag
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.ext.load
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zallario.novel.databinding.DialogBottomBookCoverSynopsisBinding
import com.zalroro.common.bean.BookBriefBean

/**
 * 书籍简介底部弹窗：封面、书名与子题材、两段简介、标签（点标签去该分类）；下拉或关闭收起，长按卡片举报
 */
class BookInfoBottomSheetDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private val binding = DialogBottomBookCoverSynopsisBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        window?.bottomSheet()
        binding.ivClose.click { dismiss() }
        // Registered once in init, so drag-to-close keeps working across repeated setData calls.
        binding.smartDragView.onDragClose = { dismiss() }
    }

    fun setData(
        brief: BookBriefBean?, subTheme: String?, tags: List<Tag>?,
        onTagClick: (Tag) -> Unit, onNextPage: () -> Unit, onReport: () -> Unit
    ) {
        val detail = ReadBook.bookDetailBean
        // A cached cover bitmap is used first; cover_url is loaded only when that bitmap is null.
        ReadBook.coverBitmap?.let { binding.ivPicture.setImageBitmap(it) }
            ?: detail?.cover_url?.load { binding.ivPicture.setImageBitmap(it) }
        // Null parts are dropped, so without a sub-theme the title is a single line; name is used
        // when name_public is null.
        binding.tvBookCoverTitle.text = listOfNotNull(detail?.name_public ?: detail?.name, subTheme).joinToString("\n")
        binding.tvContent.text = brief?.content
        binding.tvContent1.text = brief?.content_1
        binding.tflTags.removeAllViews()
        tags.orEmpty().forEach { tag ->
            binding.tflTags.addView(TextView(context, null, 0, R.style.ReportReason).apply {
                text = tag.text
                click {
                    dismiss()
                    onTagClick(tag)
                }
            }, ViewGroup.MarginLayoutParams(-2, -2).apply { setMargins(0, 0, 12, 12) })
        }
        binding.tvReadBook.click {
            dismiss()
            onNextPage()
        }
        binding.cardContent.setOnLongClickListener {
            dismiss()
            onReport()
            true
        }
        // translationY is reset to 0 before showing, so the sheet starts at rest even if an
        // earlier drag moved it.
        binding.smartDragView.translationY = 0f
        show()
    }
}
