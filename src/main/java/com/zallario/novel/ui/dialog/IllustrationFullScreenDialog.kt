/*
 * Full-screen DialogFragment for one chapter illustration. setData stores the bean and callbacks
 * before the dialog is shown, and onCreateView builds everything from them. A like or dislike tap
 * updates the bean in place through toggleLike, reports the new status through onLike and redraws
 * both labels. The comment label forwards the illustration id, and tapping the picture closes the
 * dialog.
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
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zallario.novel.ui.adapter.likeText
import com.zallario.novel.ui.adapter.toggleLike
import com.zalroro.common.bean.ChapterIllustrationBean

/**
 * 插画全屏：可缩放的大图和说明，赞、踩（likeStatus 1 赞，2 踩，0 取消）和去看插画评论
 */
class IllustrationFullScreenDialog : DialogFragment() {
    private var bean: ChapterIllustrationBean? = null
    private var onComment: ((illustrationId: Int) -> Unit)? = null
    private var onLike: ((illustrationId: Int, likeStatus: Int) -> Unit)? = null

    fun setData(
        activity: Activity, position: Int, bean: ChapterIllustrationBean,
        onComment: (illustrationId: Int) -> Unit, onLike: (illustrationId: Int, likeStatus: Int) -> Unit
    ) {
        this.bean = bean
        this.onComment = onComment
        this.onLike = onLike
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_illustration_full_screen, container, false).apply {
            // Without a bean, the bare layout is returned with no content and no listeners.
            val bean = bean ?: return@apply
            Glide.with(this).load(bean.url).into(findViewById<ImageView>(R.id.iv_picture))
            findViewById<TextView>(R.id.tv_desc).text = bean.desc
            val like = findViewById<TextView>(R.id.tv_like)
            val dislike = findViewById<TextView>(R.id.tv_dislike)
            // Redraws both labels from the bean's current like_status and like_count, so it must
            // run after every change.
            val upState = {
                like.text = likeText(bean.like_status, bean.like_count)
                dislike.text = if (bean.like_status == 2) "已踩" else "踩"
            }
            // tap is 1 for like and 2 for dislike. toggleLike returns the new status and count,
            // and both are written back to the shared bean before onLike reports the status.
            val choose = { tap: Int ->
                val (status, count) = toggleLike(bean.like_status, bean.like_count, tap)
                bean.like_status = status
                bean.like_count = count
                onLike?.invoke(bean.id, status)
                upState()
            }
            // Fills both labels once, before any tap.
            upState()
            like.click { choose(1) }
            dislike.click { choose(2) }
            findViewById<TextView>(R.id.tv_comment).run {
                text = "评论 ${bean.comment_count}"
                click { onComment?.invoke(bean.id) }
            }
            findViewById<View>(R.id.iv_picture).setOnClickListener { dismiss() }
        }
}
