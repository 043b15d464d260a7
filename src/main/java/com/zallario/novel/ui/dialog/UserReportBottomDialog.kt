/*
 * Shows a bottom-anchored report and feedback dialog where the user toggles any of 33 reason views
 * or types free text, and the confirm view is enabled only while at least one reason is selected
 * or the text is non-empty. A caller constructs the dialog and then calls setData, which shows it
 * first so that onCreate inflates the binding, and only then picks the visible reason groups and
 * title for the given kind. setData also records a show event with a source key and attaches the
 * confirm handler. Selection state lives only in each reason view's isSelected flag, and
 * handleBtnStatus rereads all of them after every toggle or text edit.
 */
package com.zallario.novel.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import com.zallario.base.extension.click
import com.zallario.novel.R
import com.zallario.novel.app.report.DataAPI
import com.zallario.novel.databinding.DialogBottomCommentReportBinding
import com.zallario.novel.widget.SimpleTextWatcher
import com.zalroro.peanut.videoAd.manager.TaskConfigManager
import com.cydetra.novel.reader.ext.gone
import com.cydetra.novel.reader.ext.visible

/**
 *  @explain 用户举报 底部弹出window
 */
open class UserReportBottomDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Assigned only in onCreate, which Dialog runs on the first show(), so any access before the
     * dialog has been shown throws UninitializedPropertyAccessException; it is public, so
     * subclasses and callers can reach the views after showing.
     */
    lateinit var binding: DialogBottomCommentReportBinding

    /**
     * Builds the view tree once per dialog instance; later calls to setData reuse these same
     * views, so toggled reasons and typed text stay in place between shows unless something resets
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and without attaching, so the root's size comes from the window
        // layout set in initCustomTheme rather than from a container.
        binding = DialogBottomCommentReportBinding.inflate(LayoutInflater.from(context), null, false)
        setContentView(binding.root)
        // Runs after setContentView so that the window settings apply to the window that now holds
        // the inflated content.
        initCustomTheme()

        // When the configured QQ value is null or empty, the label keeps whatever text the layout
        // gives it; otherwise it shows the prefix followed by the value, which is read from the
        // config a second time.
        val qq = TaskConfigManager.getAppConfig().qq
        if (!qq.isNullOrEmpty()) {
            binding.tvServiceQq.text = "客服QQ:${TaskConfigManager.getAppConfig().qq}"
        }

        initListener()
    }

    /**
     * Makes the dialog a full-width sheet at the bottom of the screen: decor padding is removed so
     * MATCH_PARENT really spans the screen edge to edge, and the height wraps the content.
     */
    private fun initCustomTheme() {
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.main_menu_animStyle)
        // With a transparent window background, only the layout's own background is drawn, so the
        // default dialog frame does not show around the sheet.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Taps outside the sheet are ignored; the close view and the back key can still dismiss,
        // since the dialog is left cancelable.
        setCanceledOnTouchOutside(false)
    }

    private fun initListener() {
        // Dismissing also triggers the dismiss listener set in setData, so for kind 11 the close
        // view still invokes confirmCallBack.
        binding.ivClose.click {
            dismiss()
        }

        // Each reason view works as an independent toggle: a tap flips its isSelected flag and
        // then re-evaluates the confirm view. For example, tapping tvReason1 once enables confirm;
        // tapping it again disables confirm, but only if no other reason is selected and the text
        // is empty.
        binding.tvReason1.click {
            binding.tvReason1.isSelected = !binding.tvReason1.isSelected
            handleBtnStatus()
        }
        binding.tvReason2.click {
            binding.tvReason2.isSelected = !binding.tvReason2.isSelected
            handleBtnStatus()
        }
        binding.tvReason3.click {
            binding.tvReason3.isSelected = !binding.tvReason3.isSelected
            handleBtnStatus()
        }
        binding.tvReason4.click {
            binding.tvReason4.isSelected = !binding.tvReason4.isSelected
            handleBtnStatus()
        }
        binding.tvReason5.click {
            binding.tvReason5.isSelected = !binding.tvReason5.isSelected
            handleBtnStatus()
        }
        binding.tvReason6.click {
            binding.tvReason6.isSelected = !binding.tvReason6.isSelected
            handleBtnStatus()
        }
        binding.tvReason7.click {
            binding.tvReason7.isSelected = !binding.tvReason7.isSelected
            handleBtnStatus()
        }
        binding.tvReason8.click {
            binding.tvReason8.isSelected = !binding.tvReason8.isSelected
            handleBtnStatus()
        }
        binding.tvReason9.click {
            binding.tvReason9.isSelected = !binding.tvReason9.isSelected
            handleBtnStatus()
        }
        binding.tvReason10.click {
            binding.tvReason10.isSelected = !binding.tvReason10.isSelected
            handleBtnStatus()
        }
        binding.tvReason11.click {
            binding.tvReason11.isSelected = !binding.tvReason11.isSelected
            handleBtnStatus()
        }
        binding.tvReason12.click {
            binding.tvReason12.isSelected = !binding.tvReason12.isSelected
            handleBtnStatus()
        }
        binding.tvReason13.click {
            binding.tvReason13.isSelected = !binding.tvReason13.isSelected
            handleBtnStatus()
        }
        binding.tvReason14.click {
            binding.tvReason14.isSelected = !binding.tvReason14.isSelected
            handleBtnStatus()
        }
        binding.tvReason15.click {
            binding.tvReason15.isSelected = !binding.tvReason15.isSelected
            handleBtnStatus()
        }
        binding.tvReason16.click {
            binding.tvReason16.isSelected = !binding.tvReason16.isSelected
            handleBtnStatus()
        }
        binding.tvReason17.click {
            binding.tvReason17.isSelected = !binding.tvReason17.isSelected
            handleBtnStatus()
        }
        binding.tvReason18.click {
            binding.tvReason18.isSelected = !binding.tvReason18.isSelected
            handleBtnStatus()
        }
        binding.tvReason19.click {
            binding.tvReason19.isSelected = !binding.tvReason19.isSelected
            handleBtnStatus()
        }
        binding.tvReason20.click {
            binding.tvReason20.isSelected = !binding.tvReason20.isSelected
            handleBtnStatus()
        }
        binding.tvReason21.click {
            binding.tvReason21.isSelected = !binding.tvReason21.isSelected
            handleBtnStatus()
        }
        binding.tvReason22.click {
            binding.tvReason22.isSelected = !binding.tvReason22.isSelected
            handleBtnStatus()
        }
        binding.tvReason23.click {
            binding.tvReason23.isSelected = !binding.tvReason23.isSelected
            handleBtnStatus()
        }
        binding.tvReason24.click {
            binding.tvReason24.isSelected = !binding.tvReason24.isSelected
            handleBtnStatus()
        }
        binding.tvReason25.click {
            binding.tvReason25.isSelected = !binding.tvReason25.isSelected
            handleBtnStatus()
        }
        binding.tvReason26.click {
            binding.tvReason26.isSelected = !binding.tvReason26.isSelected
            handleBtnStatus()
        }
        binding.tvReason27.click {
            binding.tvReason27.isSelected = !binding.tvReason27.isSelected
            handleBtnStatus()
        }
        binding.tvReason28.click {
            binding.tvReason28.isSelected = !binding.tvReason28.isSelected
            handleBtnStatus()
        }
        binding.tvReason29.click {
            binding.tvReason29.isSelected = !binding.tvReason29.isSelected
            handleBtnStatus()
        }
        binding.tvReason30.click {
            binding.tvReason30.isSelected = !binding.tvReason30.isSelected
            handleBtnStatus()
        }
        binding.tvReason31.click {
            binding.tvReason31.isSelected = !binding.tvReason31.isSelected
            handleBtnStatus()
        }
        binding.tvReason32.click {
            binding.tvReason32.isSelected = !binding.tvReason32.isSelected
            handleBtnStatus()
        }
        binding.tvReason33.click {
            binding.tvReason33.isSelected = !binding.tvReason33.isSelected
            handleBtnStatus()
        }

        // afterTextChanged runs after every edit, including deletions, so clearing the last
        // character disables confirm again when no reason is selected.
        binding.etReasonOther.addTextChangedListener(object : SimpleTextWatcher() {
            @SuppressLint("NotifyDataSetChanged")
            override fun afterTextChanged(text: Editable?) {
                handleBtnStatus()
            }
        })
    }

    /**
     * Recomputes the confirm state from scratch each time instead of keeping a counter. It checks
     * all 33 reasons whether or not their group is currently visible, so a reason selected while
     * one kind was shown still enables confirm after setData switches to another kind.
     */
    private fun handleBtnStatus() {
        binding.apply {
            // The short-circuit OR stops at the first selected reason, and the free-text check
            // comes last; text made only of spaces counts as non-empty here.
            tvConfirm.isEnabled = tvReason1.isSelected
                                  || tvReason2.isSelected
                                  || tvReason3.isSelected
                                  || tvReason4.isSelected
                                  || tvReason5.isSelected
                                  || tvReason6.isSelected
                                  || tvReason7.isSelected
                                  || tvReason8.isSelected
                                  || tvReason9.isSelected
                                  || tvReason10.isSelected
                                  || tvReason11.isSelected
                                  || tvReason12.isSelected
                                  || tvReason13.isSelected
                                  || tvReason14.isSelected
                                  || tvReason15.isSelected
                                  || tvReason16.isSelected
                                  || tvReason17.isSelected
                                  || tvReason18.isSelected
                                  || tvReason19.isSelected
                                  || tvReason20.isSelected
                                  || tvReason21.isSelected
                                  || tvReason22.isSelected
                                  || tvReason23.isSelected
                                  || tvReason24.isSelected
                                  || tvReason25.isSelected
                                  || tvReason26.isSelected
                                  || tvReason27.isSelected
                                  || tvReason28.isSelected
                                  || tvReason29.isSelected
                                  || tvReason30.isSelected
                                  || tvReason31.isSelected
                                  || tvReason32.isSelected
                                  || tvReason33.isSelected
                                  || !etReasonOther.text.isNullOrEmpty()
        }
    }

    /**
     * 0默认 1神评建议 2精彩预告建议 3角色卡建议 4插图建议 5阅读器建议 6设置建议 7封面建议 8简介建议 9主角介绍建议 10评论建议 11段落内容举报
     */
    fun setData(
        kind: Int, segmentContent: String? = null,
        selectCallBack: (reason: String, description: String) -> Unit,
        confirmCallBack: (() -> Unit)? = null
    ) {
        // show() must come first, because on the first call it runs onCreate, which creates the
        // binding that every later line here uses.
        show()
        // The listener fires on every dismissal, whether from the close view, the back key, or
        // code, and only kind 11 reacts to it by calling the optional confirmCallBack; for other
        // kinds that callback is never called from here.
        setOnDismissListener {
            if (kind == 11) {
                confirmCallBack?.invoke()
            }
        }
        // The source key is sent with the show event and also handed to the confirm handler; for a
        // kind outside 1 to 11, no branch matches, so it keeps its initial empty value and all
        // reason groups keep the visibility they already had.
        var from = ""
        // Each branch sets all ten reason groups explicitly, showing one group and hiding the
        // rest, so reusing the same dialog with a different kind does not leave an earlier kind's
        // group visible.
        when (kind) {
            1 -> {
                from = "god_comment"

                binding.llReasonGodComment.visible()
                binding.llReasonRoleCard.gone()
                binding.llReasonChapterPreview.gone()
                binding.llReasonIllustration.gone()
                binding.llReasonApp.gone()
                binding.llReasonApp2.gone()
                binding.llReasonCover.gone()
                binding.llReasonBookIntro.gone()
                binding.llReasonPersonIntro.gone()
                binding.llReasonComment.gone()

                binding.tvTitle.text = "神评建议"
            }
            2 -> {
                from = "chapter_preview"

                binding.llReasonGodComment.gone()
                binding.llReasonRoleCard.gone()
                binding.llReasonChapterPreview.visible()
                binding.llReasonIllustration.gone()
                binding.llReasonApp.gone()
                binding.llReasonApp2.gone()
                binding.llReasonCover.gone()
                binding.llReasonBookIntro.gone()
                binding.llReasonPersonIntro.gone()
                binding.llReasonComment.gone()

                binding.tvTitle.text = "精彩预告建议"
            }
            3 -> {
                from = "role_card"

                binding.llReasonGodComment.gone()
                binding.llReasonRoleCard.visible()
                binding.llReasonChapterPreview.gone()
                binding.llReasonIllustration.gone()
                binding.llReasonApp.gone()
                binding.llReasonApp2.gone()
                binding.llReasonCover.gone()
                binding.llReasonBookIntro.gone()
                binding.llReasonPersonIntro.gone()
                binding.llReasonComment.gone()

                binding.tvTitle.text = "角色卡建议"
            }
            4 -> {
                from = "illustration"

                binding.llReasonGodComment.gone()
                binding.llReasonRoleCard.gone()
                binding.llReasonChapterPreview.gone()
                binding.llReasonIllustration.visible()
                binding.llReasonApp.gone()
                binding.llReasonApp2.gone()
                binding.llReasonCover.gone()
                binding.llReasonBookIntro.gone()
                binding.llReasonPersonIntro.gone()
                binding.llReasonComment.gone()

                binding.tvTitle.text = "插图建议"
            }
            // Kinds 5, 6 and 11 all show both app reason groups under the same title and differ in
            // their source key; kind 6 additionally hides the book reason label and group.
            5 -> {
                from = "read_view"

                binding.llReasonGodComment.gone()
                binding.llReasonRoleCard.gone()
                binding.llReasonChapterPreview.gone()
                binding.llReasonIllustration.gone()
                binding.llReasonApp.visible()
                binding.llReasonApp2.visible()
                binding.llReasonCover.gone()
                binding.llReasonBookIntro.gone()
                binding.llReasonPersonIntro.gone()
                binding.llReasonComment.gone()

                binding.tvTitle.text = "举报与反馈"
            }
            6 -> {
                from = "setting"

                binding.llReasonGodComment.gone()
                binding.llReasonRoleCard.gone()
                binding.llReasonChapterPreview.gone()
                binding.llReasonIllustration.gone()
                // Only this branch touches tvBookReason and llReasonBook; every other kind leaves
                // them as the layout or an earlier call set them, so once kind 6 has hidden them
                // on this instance they stay hidden for later kinds.
                binding.tvBookReason.gone()
                binding.llReasonBook.gone()
                binding.llReasonApp.visible()
                binding.llReasonApp2.visible()
                binding.llReasonCover.gone()
                binding.llReasonBookIntro.gone()
                binding.llReasonPersonIntro.gone()
                binding.llReasonComment.gone()

                binding.tvTitle.text = "举报与反馈"
            }
            7 -> {
                from = "book_cover"

                binding.llReasonGodComment.gone()
                binding.llReasonRoleCard.gone()
                binding.llReasonChapterPreview.gone()
                binding.llReasonIllustration.gone()
                binding.llReasonApp.gone()
                binding.llReasonApp2.gone()
                binding.llReasonCover.visible()
                binding.llReasonBookIntro.gone()
                binding.llReasonPersonIntro.gone()
                binding.llReasonComment.gone()

                binding.tvTitle.text = "封面建议"
            }
            8 -> {
                from = "book_intro"

                binding.llReasonGodComment.gone()
                binding.llReasonRoleCard.gone()
                binding.llReasonChapterPreview.gone()
                binding.llReasonIllustration.gone()
                binding.llReasonApp.gone()
                binding.llReasonApp2.gone()
                binding.llReasonCover.gone()
                binding.llReasonBookIntro.visible()
                binding.llReasonPersonIntro.gone()
                binding.llReasonComment.gone()

                binding.tvTitle.text = "简介建议"
            }
            9 -> {
                from = "person_intro"

                binding.llReasonGodComment.gone()
                binding.llReasonRoleCard.gone()
                binding.llReasonChapterPreview.gone()
                binding.llReasonIllustration.gone()
                binding.llReasonApp.gone()
                binding.llReasonApp2.gone()
                binding.llReasonCover.gone()
                binding.llReasonBookIntro.gone()
                binding.llReasonPersonIntro.visible()
                binding.llReasonComment.gone()

                binding.tvTitle.text = "主角介绍建议"
            }
            10 -> {
                from = "comment"

                binding.llReasonGodComment.gone()
                binding.llReasonRoleCard.gone()
                binding.llReasonChapterPreview.gone()
                binding.llReasonIllustration.gone()
                binding.llReasonApp.gone()
                binding.llReasonApp2.gone()
                binding.llReasonCover.gone()
                binding.llReasonBookIntro.gone()
                binding.llReasonPersonIntro.gone()
                binding.llReasonComment.visible()

                binding.tvTitle.text = "评论建议"
            }
            11 -> {
                from = "segment_content"

                binding.llReasonGodComment.gone()
                binding.llReasonRoleCard.gone()
                binding.llReasonChapterPreview.gone()
                binding.llReasonIllustration.gone()
                binding.llReasonApp.visible()
                binding.llReasonApp2.visible()
                binding.llReasonCover.gone()
                binding.llReasonBookIntro.gone()
                binding.llReasonPersonIntro.gone()
                binding.llReasonComment.gone()

                binding.tvTitle.text = "举报与反馈"
            }
        }

        // Called on every setData, after the branch above has chosen the source key, so each
        // showing is recorded once with that key.
        DataAPI.userReportDialogShow(from)

        // Confirm handling lives in ReportSubmitClick, which gets the kind, this dialog, the
        // callback, the tracking source and the optional segment text. Without a selection or text
        // the button stays disabled by handleBtnStatus.
        binding.tvConfirm.click(ReportSubmitClick(kind,this, selectCallBack,from,segmentContent ?: ""))
    }
}
