/*
 * Binds comments and lets the user like, dislike or report each one. A like or dislike tap goes
 * through choose, which computes the new state with toggleLike, writes it into the bean, passes it
 * to onLike and rebinds the row so the labels follow.
 */
package com.zallario.novel.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zalroro.common.bean.CommentBean

/**
 * 评论列表：昵称、内容，赞、踩（再点一次取消）和举报；onLike 为空时只读
 */
class CommentListAdapter : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_comment) {
    var onLike: ((comment: CommentBean, status: Int) -> Unit)? = null
    var onReport: ((comment: CommentBean) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        holder.setText(R.id.tv_nickname, item.nickname)
            .setText(R.id.tv_content, item.content)
            .setText(R.id.tv_like, likeText(item.like_status, item.like_count))
            .setText(R.id.tv_dislike, if (item.like_status == 2) "已踩" else "踩")
            .setGone(R.id.ll_comment_actions, onLike == null)
        // Click handlers are set again on every bind and stay attached even when the action row is
        // hidden.
        holder.getView<android.view.View>(R.id.tv_like).click { choose(holder, item, 1) }
        holder.getView<android.view.View>(R.id.tv_dislike).click { choose(holder, item, 2) }
        holder.getView<android.view.View>(R.id.tv_report).click { onReport?.invoke(item) }
    }

    private fun choose(holder: BaseViewHolder, item: CommentBean, tap: Int) {
        val (status, count) = toggleLike(item.like_status, item.like_count, tap)
        item.like_status = status
        item.like_count = count
        onLike?.invoke(item, status)
        notifyItemChanged(holder.layoutPosition)
    }
}

/**
 * Only status 1 reads as liked; status 0 and status 2 both show the plain label with the count.
 */
fun likeText(status: Int, count: Int) = if (status == 1) "已赞 $count" else "赞 $count"

/**
 * 点赞（tap 1）或点踩（tap 2）后的状态和赞数：再点同一个为取消（0），赞数随“已赞”增减
 */
fun toggleLike(status: Int, count: Int, tap: Int): Pair<Int, Int> {
    // The count changes only when entering or leaving status 1. Example: from (1,5), tapping
    // dislike gives (2,4) and tapping like gives (0,4); from (0,4), tapping like gives (1,5).
    val next = if (status == tap) 0 else tap
    return next to count - (if (status == 1) 1 else 0) + (if (next == 1) 1 else 0)
}
