package com.cydetra.novel.reader.page.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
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
import com.cydetra.novel.reader.page.provider.ChapterProvider
import com.cydetra.novel.reader.page.provider.TextPageFactory
import kotlin.math.ceil

/**
 * 阅读列表的多类型适配器：每个 itemType 一个 provider。
 * 正文行、标题行画字符；卡片行（评论、态度、生僻字、插图等）和整页行（书籍信息、广告、预告、角色卡、出错等）显示文字和按钮
 */
class ContentTypeAdapter(data: ArrayList<IContentType>) : BaseProviderMultiAdapter<IContentType>(data) {
    private var actionListener: ContentRecyclerView.ActionListener? = null
    private var pageFactory: TextPageFactory? = null
    private val chapterEndRecommendProvider = ContentChapterEndRecommendProvider()
    private val playedIllustrations = hashSetOf<Int>()

    init {
        addItemProvider(chapterEndRecommendProvider)
        intArrayOf(0, 13).forEach { addItemProvider(RowProvider(it, R.layout.item_content_line, ::bindLine)) }
        intArrayOf(8, 9, 10, 11, 14, 16, 17, 18, 19, 20, 21, 23).forEach { addItemProvider(RowProvider(it, R.layout.item_content_card, ::bindCard)) }
        intArrayOf(1, 2, 3, 4, 5, 6, 12, 15, 22, 101).forEach { addItemProvider(RowProvider(it, R.layout.item_content_page, ::bindPage)) }
    }

    override fun getItemType(data: List<IContentType>, position: Int) = data[position].itemType

    /** 行本身不接点击，点按交给 ContentRecyclerView 去翻页或开关菜单；卡片行绑定时自己设点击 */
    override fun bindClick(viewHolder: BaseViewHolder) {}

    fun setActionListener(listener: ContentRecyclerView.ActionListener) {
        actionListener = listener
        chapterEndRecommendProvider.setActionListener(listener)
    }

    fun setPageFactory(factory: TextPageFactory) {
        pageFactory = factory
    }

    /** 当前页的插画第一次出现时通知一次，并刷新插画所在的行 */
    fun illustrationPageShow() {
        val bean = pageFactory?.curPage?.chapterIllustrationBean ?: return
        if (playedIllustrations.add(bean.id)) actionListener?.illustrationFirstPlay(bean.id)
        data.forEachIndexed { i, row -> if (row.pageData.chapterIllustrationBean === bean) notifyItemChanged(i) }
    }

    /** 刷新章末广告页 */
    fun checkChapterEndAdCountDown() = data.forEachIndexed { i, row -> if (row.itemType == 22) notifyItemChanged(i) }

    private fun bindLine(holder: BaseViewHolder, row: IContentType) {
        (holder.itemView as ContentLineView).textLine = (row as ContentLineRow).textLine
    }

    private fun bindCard(holder: BaseViewHolder, row: IContentType) {
        val page = row.pageData
        val line = (row as? ContentLineRow)?.textLine ?: TextLine()
        val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
        val (text, height) = when (row.itemType) {
            8 -> "" to ChapterProvider.paddingTop
            9 -> "" to line.spaceSize.toInt()
            10, 11 -> "上次读到：${page.reviewContent}" to page.reviewHeight.toInt()
            14 -> "神评：${line.godCommentBean?.content ?: ""}" to getDp(56)
            16 -> line.attitudeBean.let { "${it?.title ?: ""}  ${it?.options?.joinToString(" / ") ?: ""}" } to getDp(80)
            17 -> "本章评论（${line.chapterCommentList?.size ?: 0}）${line.chapterCommentList?.firstOrNull()?.content ?: ""}" to wrap
            18 -> line.rareWordBean.let { "${it?.word} ${it?.pinyin ?: ""}：${it?.explain ?: ""}" } to getDp(56)
            19 -> (line.chapterIllustrationBean?.desc ?: "") to ChapterProvider.visibleWidth
            20 -> "下一页有插图" to line.tipHeight.toInt()
            21 -> "快速阅读本章" to wrap
            else -> (line.highLightLineBean?.content ?: "") to getDp(18)
        }
        holder.itemView.layoutParams.height = height
        holder.setText(R.id.tv_card, text).setTextColor(R.id.tv_card, ReadBookConfig.tipColor)
        loadImage(holder.getView(R.id.iv_card), line.chapterIllustrationBean?.url.takeIf { row.itemType == 19 })
        holder.itemView.setOnClickListener {
            when (row.itemType) {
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
        holder.itemView.layoutParams.height = ChapterProvider.viewHeight
        val (title, desc, action) = when (row.itemType) {
            1 -> Triple(detail?.name_public ?: detail?.name ?: page.title, detail?.let { "${it.author}\n\n${it.briefStr}" } ?: "",
                if (detail?.in_bookshelf == 1) "开始阅读" else "加入书架")
            2 -> Triple("全书完", "", "去书城")
            3, 4, 22 -> Triple("广告", "", "开通会员免广告")
            5 -> Triple(page.title, "加载中…", "")
            6 -> Triple("", page.chapterIllustrationBean?.desc ?: "", "")
            12 -> Triple("下章预告", page.chapterPreviewBean?.content ?: "", "")
            15 -> Triple(page.bookRoleBean?.name ?: "", page.bookRoleBean?.intro ?: "", "")
            else -> Triple(page.title, page.text, "重试")
        }
        holder.setText(R.id.tv_page_title, title).setTextColor(R.id.tv_page_title, ReadBookConfig.fontTitle)
            .setText(R.id.tv_page_desc, desc).setTextColor(R.id.tv_page_desc, ReadBookConfig.textColor)
            .setText(R.id.tv_page_action, action).setGone(R.id.tv_page_action, action.isEmpty())
        loadImage(holder.getView(R.id.iv_page), page.chapterIllustrationBean?.url.takeIf { row.itemType == 6 }
            ?: page.bookRoleBean?.avatar.takeIf { row.itemType == 15 })
        holder.getView<View>(R.id.tv_page_action).setOnClickListener {
            when (row.itemType) {
                1 -> if (detail?.in_bookshelf == 1) actionListener?.nextPage() else (recyclerView as? ContentRecyclerView)?.callBack?.addBookShelf()
                2 -> actionListener?.goBookStore()
                3, 4, 22 -> actionListener?.openVipCenter("read_ad")
                101 -> actionListener?.retryLoadContent()
            }
        }
    }

    private fun loadImage(view: ImageView, url: String?) {
        view.isVisible = url != null
        if (url != null) Glide.with(view).load(url).into(view)
    }

    private class RowProvider(
        override val itemViewType: Int,
        override val layoutId: Int,
        private val bind: (BaseViewHolder, IContentType) -> Unit,
    ) : BaseItemProvider<IContentType>() {
        override fun convert(helper: BaseViewHolder, item: IContentType) = bind(helper, item)
    }
}

/**
 * 画一行字：高度为行高，基线按排版时的行距从行底倒推；选中（长按、朗读）的字垫底色，生僻字和划线句加下划线
 */
class ContentLineView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var textLine: TextLine? = null
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }
    private val selectPaint = Paint()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), ceil(textLine?.lineHeight ?: 0f).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        val line = textLine ?: return
        val paint = if (line.isTitle) ChapterProvider.titlePaint else ChapterProvider.contentPaint
        val metrics = paint.fontMetrics
        val base = height - paint.getTextHeight() * (ChapterProvider.lineSpacingExtra - 1) - metrics.descent
        selectPaint.color = ReadBookConfig.highLight and 0x00FFFFFF or 0x40000000
        line.textChars.forEach {
            if (it.selected) canvas.drawRect(it.start, base + metrics.ascent, it.end, base + metrics.descent, selectPaint)
            if (it.isRareWord || it.isHighLightLine) canvas.drawLine(it.start, base + metrics.descent, it.end, base + metrics.descent, paint)
            canvas.drawText(it.charData, it.start, base, paint)
        }
    }
}
