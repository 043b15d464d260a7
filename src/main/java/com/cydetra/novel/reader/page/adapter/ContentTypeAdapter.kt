/*
 * Turns the rows of ContentRecyclerView into views, choosing a provider by itemType. Text and
 * title rows (0, 13) go to ContentLineView, which draws its characters itself. Cards (8 to 11, 14,
 * 16 to 21, 23) share one layout with text, an image and like buttons. Whole-page rows (1 to 6,
 * 12, 15, 22, 101) fill the screen height. A like tap changes the bean in place, recounts it,
 * reports through actionListener and rebinds the row, so the new count shows without a reload.
 * Until setActionListener and setPageFactory run, those taps and illustration checks do nothing.
 */
package com.cydetra.novel.reader.page.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cydetra.novel.reader.R
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.ext.getDp
import com.cydetra.novel.reader.ext.getTextHeight
import com.cydetra.novel.reader.page.ContentRecyclerView
import com.cydetra.novel.reader.page.entities.ContentLineRow
import com.cydetra.novel.reader.page.entities.IContentType
import com.cydetra.novel.reader.page.entities.TextLine
import com.cydetra.novel.reader.page.entities.TextPage
import com.cydetra.novel.reader.page.provider.ChapterProvider
import com.cydetra.novel.reader.page.provider.TextPageFactory
import com.zalroro.common.bean.ChapterIllustrationBean
import kotlin.math.ceil

/**
 * 阅读列表的多类型适配器：每个 itemType 一个 provider。
 * 正文行、标题行画字符；卡片行（评论、态度、生僻字、插图等）和整页行（书籍信息、广告、预告、角色卡、出错等）显示文字和按钮
 */
class ContentTypeAdapter(data: ArrayList<IContentType>) : BaseProviderMultiAdapter<IContentType>(data) {
    /**
     * Set by setActionListener; every button callback goes through it and is skipped while it is
     * null.
     */
    private var actionListener: ContentRecyclerView.ActionListener? = null
    /**
     * Used only by illustrationPageShow to find the current page's illustration.
     */
    private var pageFactory: TextPageFactory? = null
    private val chapterEndRecommendProvider = ContentChapterEndRecommendProvider()
    /**
     * Ids of illustrations already reported through illustrationFirstPlay, kept for the adapter's
     * lifetime.
     */
    private val playedIllustrations = hashSetOf<Int>()

    init {
        addItemProvider(chapterEndRecommendProvider)
        // Each type gets its own RowProvider instance, so types that share a layout also share a
        // bind function.
        intArrayOf(0, 13).forEach { addItemProvider(RowProvider(it, R.layout.item_content_line, ::bindLine)) }
        intArrayOf(8, 9, 10, 11, 14, 16, 17, 18, 19, 20, 21, 23).forEach { addItemProvider(RowProvider(it, R.layout.item_content_card, ::bindCard)) }
        intArrayOf(1, 2, 3, 4, 5, 6, 12, 15, 22, 101).forEach { addItemProvider(RowProvider(it, R.layout.item_content_page, ::bindPage)) }
    }

    /**
     * The row's own itemType picks the provider, so a new type needs a provider registered in
     * init.
     */
    override fun getItemType(data: List<IContentType>, position: Int) = data[position].itemType

    /** 行本身不接点击，点按交给 ContentRecyclerView 去翻页或开关菜单；卡片行绑定时自己设点击 */
    override fun bindClick(viewHolder: BaseViewHolder) {}

    fun setActionListener(listener: ContentRecyclerView.ActionListener) {
        actionListener = listener
        // The recommendation provider binds its own buttons, so it needs the same listener.
        chapterEndRecommendProvider.setActionListener(listener)
    }

    fun setPageFactory(factory: TextPageFactory) {
        pageFactory = factory
    }

    /** 当前页的插画第一次出现时通知一次，并刷新插画所在的行 */
    fun illustrationPageShow() {
        val bean = pageFactory?.curPage?.chapterIllustrationBean ?: return
        // add returns false for an id already seen, so the first-play callback fires once per
        // illustration.
        if (playedIllustrations.add(bean.id)) actionListener?.illustrationFirstPlay(bean.id)
        // Rows are matched by bean identity, not equality, so only rows of this exact page are
        // refreshed.
        data.forEachIndexed { i, row -> if (row.pageData.chapterIllustrationBean === bean) notifyItemChanged(i) }
    }

    /** 刷新章末广告页 */
    fun checkChapterEndAdCountDown() = data.forEachIndexed { i, row -> if (row.itemType == 22) notifyItemChanged(i) }

    private fun bindLine(holder: BaseViewHolder, row: IContentType) {
        // Only line types are bound here, so the cast holds.
        val line = (row as ContentLineRow).textLine
        val view = holder.itemView as ContentLineView
        view.textLine = line
        // 段末的段评数点开本段的段评，划线句的段末标记播放原声，点在划线句的赞上点赞，再点取消
        val click = when {
            line.isShowCommentCount -> View.OnClickListener { showParagraphComments(line, row.pageData) }
            line.isShowHighLight -> line.highLightLineBean?.let { View.OnClickListener { _ -> actionListener?.highLightLineClick(line.segmentId, it) } }
            else -> null
        }
        val like = view.likeBean
        // When the line has a like, the wrapper checks where the press landed. On the like it
        // toggles; elsewhere it falls through to the normal click.
        holder.itemView.setOnClickListener(if (like == null) click else View.OnClickListener {
            if (view.onLike) {
                // Toggles and recounts: status 0 with 5 likes becomes status 1 with 6, and a
                // second tap returns it to 0 and 5.
                like.like_status = if (like.like_status == 1) 0 else 1
                like.like_count += if (like.like_status == 1) 1 else -1
                actionListener?.likeHighLight(like.id, like.like_status)
                // Rebinding redraws the line with the new count.
                notifyItemChanged(holder.layoutPosition)
            } else click?.onClick(it)
        })
        // setOnClickListener makes the view clickable, so this resets it and lines without a
        // comment or highlight action stay non-clickable.
        holder.itemView.isClickable = click != null
    }

    /** 段评弹窗：段落序号（segmentId）放在 id 参数处，带上这一段的文字、段评数和态度卡 */
    private fun showParagraphComments(line: TextLine, page: TextPage) {
        // Gathers only this page's lines of the paragraph, without titles, so a paragraph split
        // across pages sends only the part on this page.
        val content = page.textLines.filter { it.segmentId == line.segmentId && !it.isTitle }.joinToString("") { it.text }
        actionListener?.showCommentDialog(3, content, page.title, line.paragraphCommentCount, line.segmentId, line.attitudeBean)
    }

    private fun bindCard(holder: BaseViewHolder, row: IContentType) {
        val page = row.pageData
        // Non-line rows get an empty TextLine, so the bean lookups below yield null or zero.
        val line = (row as? ContentLineRow)?.textLine ?: TextLine()
        val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
        // Each card type picks its text and height. Type 8 is a blank spacer as tall as the top
        // padding, type 9 is a blank gap of the line's spaceSize, and any other type, such as 23,
        // shows the highlight sentence in a short row.
        val (text, height) = when (row.itemType) {
            8 -> "" to ChapterProvider.paddingTop
            9 -> "" to line.spaceSize.toInt()
            10, 11 -> "神评论：${page.reviewContent}" to page.reviewHeight.toInt()
            14 -> "神评：${line.godCommentBean?.content ?: ""}" to getDp(56)
            // The chosen option gets brackets, so options A, B, C with select_index 1 show "A /
            // 【B】 / C".
            16 -> line.attitudeBean.let { a -> "${a?.title ?: ""}  ${a?.options?.mapIndexed { i, o -> if (i == a.select_index) "【$o】" else o }?.joinToString(" / ") ?: ""}" } to getDp(80)
            17 -> "本章评论（${line.chapterCommentList?.size ?: 0}）${line.chapterCommentList?.firstOrNull()?.content ?: ""}" to wrap
            18 -> line.rareWordBean.let { "${it?.word} ${it?.pinyin ?: ""}：${it?.explain ?: ""}" } to getDp(56)
            // Illustration cards are as tall as the text area is wide.
            19 -> (line.chapterIllustrationBean?.desc ?: "") to ChapterProvider.visibleWidth
            20 -> "下一页有插图" to line.tipHeight.toInt()
            21 -> "快速阅读本章" to wrap
            else -> (line.highLightLineBean?.content ?: "") to getDp(18)
        }
        // Edits the holder's existing layout params. Every bind must set the height, because
        // holders are reused for rows of different heights.
        holder.itemView.layoutParams.height = height
        holder.setText(R.id.tv_card, text).setTextColor(R.id.tv_card, ReadBookConfig.tipColor)
        // Only type 19 gets an image; every other type passes null, which hides the image.
        loadImage(holder.getView(R.id.iv_card), line.chapterIllustrationBean?.url.takeIf { row.itemType == 19 })
        // 插图：赞、踩；神评：赞。再点取消
        val illustration = line.chapterIllustrationBean.takeIf { row.itemType == 19 }
        val god = line.godCommentBean.takeIf { row.itemType == 14 }
        // Like shows on illustrations and god comments; dislike shows only on illustrations.
        holder.setGone(R.id.tv_card_like, illustration == null && god == null).setGone(R.id.tv_card_diss, illustration == null)
            .setText(R.id.tv_card_like, likeText(illustration?.like_status ?: god?.like_status, illustration?.like_count ?: god?.like_count))
            .setText(R.id.tv_card_diss, if (illustration?.like_status == 2) "已踩" else "踩")
        // At most one of illustration and god is non-null, since each needs a different type.
        holder.getView<View>(R.id.tv_card_like).setOnClickListener {
            illustration?.let { chooseIllustration(it, 1) }
            god?.let {
                it.like_status = if (it.like_status == 1) 0 else 1
                it.like_count += if (it.like_status == 1) 1 else -1
                // Liking and unliking a god comment go to different listener calls.
                if (it.like_status == 1) actionListener?.likeComment(it.id, 3, 1, true) else actionListener?.cancelLikeComment(it.id, 3, true)
            }
            // Rebinding shows the new counts and labels.
            notifyItemChanged(holder.layoutPosition)
        }
        holder.getView<View>(R.id.tv_card_diss).setOnClickListener {
            illustration?.let { chooseIllustration(it, 2) }
            notifyItemChanged(holder.layoutPosition)
        }
        // Types without a branch ignore the tap; the paragraph-level cards (14, 16) open the
        // comments for their line's paragraph.
        holder.itemView.setOnClickListener {
            when (row.itemType) {
                14, 16 -> showParagraphComments(line, page)
                17 -> actionListener?.showCommentDialog(2, null, page.title, line.chapterCommentList?.size)
                19 -> line.chapterIllustrationBean?.let { actionListener?.startIllustrationFullPlay(it, holder.layoutPosition) }
                21 -> actionListener?.showQuickReadDialog()
                23 -> line.highLightLineBean?.let { actionListener?.highLightLineClick(line.segmentId, it) }
            }
        }
    }

    private fun bindPage(holder: BaseViewHolder, row: IContentType) {
        val page = row.pageData
        val detail = ReadBook.bookDetailBean
        // Every whole-page row is as tall as the reading view.
        holder.itemView.layoutParams.height = ChapterProvider.viewHeight
        // Any type not listed, such as 101, shows the page title, its text and a retry action.
        val (title, desc, action) = when (row.itemType) {
            // The title falls back from name_public to name to the page title; the action label
            // depends on in_bookshelf.
            1 -> Triple(detail?.name_public ?: detail?.name ?: page.title, detail?.let { "${it.author}\n\n${it.briefStr}" } ?: "",
                if (detail?.in_bookshelf == 1) "开始阅读" else "加入书架")
            2 -> Triple("全书完", "", "去书城")
            3, 4, 22 -> Triple("广告", "", "开通会员免广告")
            5 -> Triple(page.title, "加载中…", "")
            6 -> Triple("", page.chapterIllustrationBean?.desc ?: "", "")
            12 -> page.chapterPreviewBean.let { Triple("下章预告", it?.content ?: "", likeText(it?.like_status, it?.like_count)) }
            15 -> page.bookRoleBean.let { Triple(it?.name ?: "", it?.intro ?: "", likeText(it?.like_status, it?.like_count)) }
            else -> Triple(page.title, page.text, "重试")
        }
        // An empty action label hides the button, as on loading and illustration pages.
        holder.setText(R.id.tv_page_title, title).setTextColor(R.id.tv_page_title, ReadBookConfig.fontTitle)
            .setText(R.id.tv_page_desc, desc).setTextColor(R.id.tv_page_desc, ReadBookConfig.textColor)
            .setText(R.id.tv_page_action, action).setGone(R.id.tv_page_action, action.isEmpty())
        // At most one source applies per type: the illustration for 6, the role avatar for 15 and
        // the cover for 1. Other types hide the image.
        loadImage(holder.getView(R.id.iv_page), page.chapterIllustrationBean?.url.takeIf { row.itemType == 6 }
            ?: page.bookRoleBean?.avatar.takeIf { row.itemType == 15 } ?: detail?.cover_url.takeIf { row.itemType == 1 })
        // 书籍信息页：封面看大图，简介、主角、书评各开一个弹窗
        holder.setGone(R.id.ll_page_more, row.itemType != 1)
            .setText(R.id.tv_page_male, "男主：${detail?.male_info?.name ?: ""}")
            .setText(R.id.tv_page_female, "女主：${detail?.female_info?.name ?: ""}")
            .setText(R.id.tv_page_comment, "书评 ${detail?.comment_list?.size ?: 0}")
        val info = row.itemType == 1
        // Listeners are cleared for other types, so only the book-info page reacts to cover and
        // description taps.
        holder.getView<View>(R.id.iv_page).setOnClickListener(if (info) View.OnClickListener { actionListener?.showFullScreenCoverDialog() } else null)
        holder.getView<View>(R.id.tv_page_desc).setOnClickListener(if (info) View.OnClickListener { actionListener?.clickMore(1) } else null)
        // clickMore gets 2 for the male lead, 3 for the female lead and 4 for book reviews; 1 is
        // the description.
        holder.getView<View>(R.id.tv_page_male).setOnClickListener { actionListener?.clickMore(2) }
        holder.getView<View>(R.id.tv_page_female).setOnClickListener { actionListener?.clickMore(3) }
        holder.getView<View>(R.id.tv_page_comment).setOnClickListener { actionListener?.clickMore(4) }
        holder.getView<View>(R.id.tv_page_action).setOnClickListener {
            when (row.itemType) {
                // When the book is on the shelf the button moves to the next page; otherwise it
                // asks the content view's callback to add the book.
                1 -> if (detail?.in_bookshelf == 1) actionListener?.nextPage() else (recyclerView as? ContentRecyclerView)?.callBack?.addBookShelf()
                2 -> actionListener?.goBookStore()
                3, 4, 22 -> actionListener?.openVipCenter("read_ad")
                101 -> actionListener?.retryLoadContent()
                // 预告、角色卡：点赞，再点取消
                12 -> page.chapterPreviewBean?.let {
                    // Same toggle as on lines: the status flips between 0 and 1 and the count
                    // moves by one.
                    it.like_status = if (it.like_status == 1) 0 else 1
                    it.like_count += if (it.like_status == 1) 1 else -1
                    actionListener?.likeChapterPreview(it.id, it.like_status)
                    notifyItemChanged(holder.layoutPosition)
                }
                15 -> page.bookRoleBean?.let {
                    it.like_status = if (it.like_status == 1) 0 else 1
                    it.like_count += if (it.like_status == 1) 1 else -1
                    actionListener?.likeRoleCard(it.id, it.like_status)
                    notifyItemChanged(holder.layoutPosition)
                }
            }
        }
    }

    /** 插图的赞（1）、踩（2）只留一个，再点同一个取消：先撤掉原来的，再发新的 */
    private fun chooseIllustration(bean: ChapterIllustrationBean, tap: Int) {
        // Tapping like (1) on a disliked picture with 5 likes works like this. It cancels the
        // dislike, the count stays 5, the status becomes 1 with 6 likes, and likeIllustration is
        // sent. Tapping like again cancels the like, drops the count to 5 and sends nothing more.
        when (bean.like_status) { 1 -> actionListener?.cancelLikeIllustration(bean.id); 2 -> actionListener?.cancelDissIllustration(bean.id) }
        // Takes the old like out of the count before the status changes.
        bean.like_count -= if (bean.like_status == 1) 1 else 0
        bean.like_status = if (bean.like_status == tap) 0 else tap
        bean.like_count += if (bean.like_status == 1) 1 else 0
        when (bean.like_status) { 1 -> actionListener?.likeIllustration(bean.id); 2 -> actionListener?.dissIllustration(bean.id) }
    }

    private fun loadImage(view: ImageView, url: String?) {
        // A null url hides the view and starts no load.
        view.isVisible = url != null
        if (url != null) Glide.with(view).load(url).into(view)
    }

    /**
     * Generic provider that passes binding to a function, so no type needs its own subclass.
     */
    private class RowProvider(
        override val itemViewType: Int,
        override val layoutId: Int,
        private val bind: (BaseViewHolder, IContentType) -> Unit,
    ) : BaseItemProvider<IContentType>() {
        override fun convert(helper: BaseViewHolder, item: IContentType) = bind(helper, item)
    }
}

/**
 * Status 1 reads as liked; a null count shows 0.
 */
private fun likeText(status: Int?, count: Int?) = if (status == 1) "已赞 ${count ?: 0}" else "点赞 ${count ?: 0}"

/**
 * 画一行字：高度为行高，基线按排版时的行距从行底倒推；选中（长按、朗读）的字垫底色，生僻字和划线句加下划线
 */
class ContentLineView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Setting a line triggers a relayout, because the height comes from its lineHeight.
     */
    var textLine: TextLine? = null
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }
    private val selectPaint = Paint()
    private val countPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Rounds the line height up, so 52.3 gives 53; with no line the height is 0.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), ceil(textLine?.lineHeight ?: 0f).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        val line = textLine ?: return
        val paint = paintOf(line)
        val metrics = paint.fontMetrics
        // The baseline is measured up from the bottom, past the extra spacing and the descent. A
        // 60 px row with text height 40 and a lineSpacingExtra of 1.2 keeps 8 px below the
        // descent.
        val base = height - paint.getTextHeight() * (ChapterProvider.lineSpacingExtra - 1) - metrics.descent
        // Keeps the highlight's RGB and sets alpha to 0x40, so #ED3F40 becomes 0x40ED3F40.
        selectPaint.color = ReadBookConfig.highLight and 0x00FFFFFF or 0x40000000
        line.textChars.forEach {
            // The selection background spans from the font's ascent to its descent around the
            // baseline.
            if (it.selected) canvas.drawRect(it.start, base + metrics.ascent, it.end, base + metrics.descent, selectPaint)
            // Underlines sit on the descent line and use the text paint.
            if (it.isRareWord || it.isHighLightLine) canvas.drawLine(it.start, base + metrics.descent, it.end, base + metrics.descent, paint)
            canvas.drawText(it.charData, it.start, base, paint)
        }
        val marks = marks(line)
        if (marks.isNotBlank()) {
            countPaint.color = ReadBookConfig.tipColor
            // The marks start at lineEnd, right after the last character.
            canvas.drawText(marks, line.lineEnd, base, countPaint)
            likeBean?.let { canvas.drawText(likeText(it.like_status, it.like_count), likeStart(line, marks), base, countPaint) }
        }
    }

    /** 段末标记：段评数、划线句的原声 */
    private fun marks(line: TextLine): String {
        // Sets the small paint's size here, so anything that calls marks first measures with the
        // right size.
        countPaint.textSize = paintOf(line).textSize * 0.6f
        // Joined with a leading space: a count of 12 plus a highlight gives " 12 ♪". With neither,
        // the string is empty and nothing is drawn.
        return listOfNotNull(line.paragraphCommentCount.takeIf { line.isShowCommentCount }, "♪".takeIf { line.isShowHighLight }).joinToString(" ", " ")
    }

    /** 划线句的赞画在段末标记之后（排版时已为它留出位置才画） */
    val likeBean get() = textLine?.takeIf { it.isShowHighLight && it.canShowHighLightLike }?.highLightLineBean
    /**
     * The default argument calls marks, which sets countPaint's size before measureText, so the
     * width matches what onDraw drew.
     */
    private fun likeStart(line: TextLine, marks: String = marks(line)) = line.lineEnd + countPaint.measureText("$marks ")

    private fun paintOf(line: TextLine) = if (line.isTitle) ChapterProvider.titlePaint else ChapterProvider.contentPaint

    /** 上次按下是否落在划线句的赞上 */
    var onLike = false
        private set

    /** 只有段末标记那一块可点，其余交给阅读区翻页 */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val line = textLine
        // Recorded on the press, so bindLine's click wrapper knows whether the like was hit.
        if (event.action == MotionEvent.ACTION_DOWN) onLike = line != null && likeBean != null && event.x >= likeStart(line)
        // Touches left of lineEnd return false and pass to the list for page turns; with no line,
        // every touch passes this check.
        return event.x >= (line?.lineEnd ?: 0f) && super.onTouchEvent(event)
    }
}
