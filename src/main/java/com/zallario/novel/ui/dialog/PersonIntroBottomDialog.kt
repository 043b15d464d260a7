package com.zallario.novel.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cydetra.novel.reader.bean.BookDetailsBean

/**
 * 主角介绍（最简：显示男/女主角姓名；介绍、举报由阅读器扩展一期补全）
 * characterId：0 男主，1 女主
 */
class PersonIntroBottomDialog : DialogFragment() {
    private var name: String? = null

    fun setData(activity: Activity, characterId: Int, detail: BookDetailsBean?, onNextPage: () -> Unit, onReport: () -> Unit) {
        name = (if (characterId == 0) detail?.male_info else detail?.female_info)?.name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = name }
}
