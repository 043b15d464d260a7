/*
 * Shows paged comments of one kind in a bottom sheet, with an optional show-comments switch and an
 * attitude card. setData resets the list and defines loadPage, which fetches page p through
 * ReadViewModel, appends its items and records page and has_more. The scroll listener set in init
 * calls loadPage for page + 1 when the list cannot scroll further down. The loading flag stops the
 * listener from asking again while a page is pending.
 */
package com.zallario.novel.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zallario.base.extension.click
import com.zallario.base.utils.SpUtils
import com.zallario.novel.R
import com.zallario.novel.ui.adapter.CommentListAdapter
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zalroro.common.bean.AttitudeBean

/**
 * 章评/段评/图评底部弹窗：评论分页列表（滑到底取下一页）、赞踩、举报；段评可带态度卡，章评、段评可开关
 * commentType：1 书评，2 章评，3 段评（illustrationId 处传段落序号），4 图评
 */
class ChapterCommentBottomDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private val adapter = CommentListAdapter()
    /**
     * page is the last page received, starting at 0; hasMore stays false, which blocks paging,
     * until a response reports has_more 1.
     */
    private var page = 0
    private var hasMore = false
    private var loading = false
    private var loadPage: ((Int) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_comment_list)
        window?.bottomSheet()
        findViewById<RecyclerView>(R.id.rv_comment).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // This fires on every scroll event at the bottom, so the loading check is what
                    // keeps one bottom from requesting the same page many times. Example: after
                    // page 0 arrives with has_more 1, reaching the end asks for page 1.
                    if (hasMore && !loading && !recyclerView.canScrollVertically(1)) loadPage?.invoke(page + 1)
                }
            })
        }
        findViewById<View>(R.id.iv_close).click { dismiss() }
    }

    fun setData(
        activity: Activity, vm: ReadViewModel, commentType: Int, content: String?, title: String?,
        count: Int?, illustrationId: Int?, bean: AttitudeBean?,
        onLike: (commentId: String, likeStatus: Int, isLike: Boolean) -> Unit,
        onAttitude: (cur: Int, type: Int, id: Int) -> Unit,
        onSwitchChanged: () -> Unit, onReport: (commentId: String) -> Unit
    ) {
        // Any type other than 1 to 3 falls back to the illustration title.
        val name = when (commentType) { 1 -> "书评"; 2 -> "本章评论"; 3 -> "段评"; else -> "插图评论" }
        // Example: count 12 shows the name followed by （12）, and a null count shows the name
        // alone.
        findViewById<TextView>(R.id.tv_comment_title).text = name + (count?.let { "（$it）" } ?: "")
        findViewById<TextView>(R.id.tv_comment_content).run {
            text = content ?: title
            isVisible = !text.isNullOrEmpty()
        }
        val switchKey = when (commentType) { 2 -> "key_chapter_comment_switch_status"; 3 -> "key_comment_pop_switch_status"; else -> null }
        findViewById<CheckBox>(R.id.cb_comment_switch).run {
            // The old listener is removed before isChecked is set; otherwise restoring the stored
            // value would write it back and fire onSwitchChanged.
            setOnCheckedChangeListener(null)
            isVisible = switchKey != null
            // Types without a key hide the box and stop here, leaving it without a listener.
            switchKey ?: return@run
            text = "显示$name"
            isChecked = SpUtils.getBooleanTrue(switchKey)
            setOnCheckedChangeListener { _, checked ->
                SpUtils.putBoolean(switchKey, checked)
                onSwitchChanged()
            }
        }
        showAttitude(bean, onAttitude)
        // The adapter's status is passed on, with isLike true only for status 1; setting onLike
        // also makes the action row visible in CommentListAdapter.
        adapter.onLike = { comment, status -> onLike(comment.id, status, status == 1) }
        adapter.onReport = {
            dismiss()
            onReport(it.id)
        }
        // The list is cleared before page 0 so each call starts fresh, and loadPage is replaced so
        // later scrolls use this call's type and id.
        adapter.setList(null)
        loadPage = { p ->
            loading = true
            vm.fetchCommentList(commentType, illustrationId, p).observe(activity as LifecycleOwner) {
                loading = false
                page = p
                hasMore = it.has_more == 1
                // Items are appended to what earlier pages already added.
                adapter.addData(it.list.orEmpty())
            }
        }
        loadPage?.invoke(0)
        show()
    }

    /** 态度卡：选一项提交，再点已选的一项取消 */
    private fun showAttitude(bean: AttitudeBean?, onAttitude: (cur: Int, type: Int, id: Int) -> Unit) {
        findViewById<View>(R.id.ll_attitude).isVisible = bean != null
        val options = findViewById<LinearLayout>(R.id.ll_attitude_options)
        options.removeAllViews()
        // Option views are cleared before this return, so a missing card leaves no stale options.
        bean ?: return
        findViewById<TextView>(R.id.tv_attitude_title).text = bean.title
        bean.options.forEachIndexed { index, option ->
            options.addView(TextView(context, null, 0, R.style.ReportReason).apply {
                text = option
                isSelected = bean.select_index == index
                click {
                    // cur is 1 for choosing and 0 for undoing, and the type argument is the option
                    // index. Example: with select_index 2, tapping option 2 sends (0, 2, id) and
                    // sets select_index to -1; tapping option 1 sends (1, 1, id) and moves the
                    // selection to 1.
                    val cur = if (bean.select_index == index) 0 else 1
                    bean.select_index = if (cur == 1) index else -1
                    // All chips are repainted from select_index, because choosing one must
                    // unselect the previous choice.
                    for (i in 0 until options.childCount) options.getChildAt(i).isSelected = bean.select_index == i
                    onAttitude(cur, index, bean.id)
                }
            })
        }
    }
}
