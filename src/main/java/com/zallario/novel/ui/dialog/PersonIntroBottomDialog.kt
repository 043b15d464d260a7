/*
 * Bottom DialogFragment that shows the male or female lead's avatar, name and intro, taken from
 * the book detail. setData must run before the view is created, because onCreateView reads the
 * stored lead and callbacks. Both buttons dismiss the dialog first and then call their callback.
 */
package com.zallario.novel.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.cydetra.novel.reader.bean.BookDetailsBean
import com.cydetra.novel.reader.bean.LeadBean
import com.zallario.base.extension.click
import com.zallario.novel.R

/**
 * 主角介绍：头像、姓名、介绍，“继续阅读”翻到下一页，可举报
 * characterId：0 男主，1 女主
 */
class PersonIntroBottomDialog : DialogFragment() {
    private var lead: LeadBean? = null
    private var onNextPage: (() -> Unit)? = null
    private var onReport: (() -> Unit)? = null

    fun setData(activity: Activity, characterId: Int, detail: BookDetailsBean?, onNextPage: () -> Unit, onReport: () -> Unit) {
        // Any characterId other than 0 picks female_info. A null detail leaves lead null, so the
        // name and intro are empty.
        lead = if (characterId == 0) detail?.male_info else detail?.female_info
        this.onNextPage = onNextPage
        this.onReport = onReport
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_person_intro, container, false).apply {
            // The avatar is loaded only when one is present.
            lead?.avatar?.let { Glide.with(this).load(it).into(findViewById<ImageView>(R.id.iv_avatar)) }
            findViewById<TextView>(R.id.tv_name).text = lead?.name
            findViewById<TextView>(R.id.tv_intro).text = lead?.intro
            findViewById<View>(R.id.tv_next).click {
                dismiss()
                onNextPage?.invoke()
            }
            findViewById<View>(R.id.tv_report).click {
                dismiss()
                onReport?.invoke()
            }
        }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, after the dialog and its window have been created.
        dialog?.window?.bottomSheet()
    }
}
