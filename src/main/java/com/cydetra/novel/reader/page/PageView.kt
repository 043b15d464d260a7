/*
 * Shows one reading page: a header with chapter title, clock and battery, above a
 * ContentRecyclerView that holds the page rows. The header color comes from ReadBookConfig, and
 * page data reaches the list through the TextPageFactory handed to the content view. textPage
 * changes only in upHeader, which both setContent and the content view's upView call, so the
 * header follows whatever page the list reports. Most public methods simply forward to
 * contentView.
 */
package com.cydetra.novel.reader.page

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import com.zalroro.common.bean.ChapterEndBookListBean
import com.cydetra.novel.reader.R
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.page.entities.TextPage
import com.cydetra.novel.reader.page.provider.TextPageFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 一页：顶部是章节名、时间和电量，下面是显示页面内容的 ContentRecyclerView
 */
@SuppressLint("ViewConstructor")
class PageView(context: Context, pageFactory: TextPageFactory) : FrameLayout(context) {
    val contentView: ContentRecyclerView
    private val tvTitle: TextView
    private val tvTime: TextView
    private val tvBattery: TextView

    /** 正在显示的页 */
    var textPage: TextPage? = null
        private set

    /**
     * Read from resources on each access, not cached.
     */
    val headerHeight: Int get() = resources.getDimensionPixelSize(R.dimen.page_view_header_height)

    /**
     * Order matters: contentView must be found before the factory and upView are wired into it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.novel_page_view, this, true)
        contentView = findViewById(R.id.content_view)
        tvTitle = findViewById(R.id.tv_header_title)
        tvTime = findViewById(R.id.tv_header_time)
        tvBattery = findViewById(R.id.tv_header_battery)
        contentView.pageFactory = pageFactory
        // Lets pages that the content view moves to also update the header and textPage.
        contentView.upView = { upHeader(it) }
        upStyle()
        upTime()
    }

    fun setActionListener(listener: ContentRecyclerView.ActionListener) = contentView.setActionListener(listener)

    /**
     * The header goes first, so textPage is set before the list rebinds.
     */
    fun setContent(page: TextPage, resetPageOffset: Boolean = true) {
        upHeader(page)
        contentView.setContent(page, resetPageOffset)
    }

    /** 按当前页重新显示 */
    fun upContent() {
        // Does nothing until a page has been shown.
        textPage?.let { contentView.setContent(it, true, false) }
    }

    private fun upHeader(page: TextPage) {
        textPage = page
        tvTitle.text = page.title
    }

    /**
     * Header texts use the theme's tip color, so this must run again after a theme change.
     */
    fun upStyle() = listOf(tvTitle, tvTime, tvBattery).forEach { it.setTextColor(ReadBookConfig.tipColor) }

    fun upTime() {
        // Creates a new 24-hour formatter on each call; the shown time changes only when this is
        // called.
        tvTime.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
    }

    fun upBattery(level: Int) {
        tvBattery.text = "$level%"
    }

    fun upChapterEndRec(position: Int, bean: ChapterEndBookListBean) = contentView.upChapterEndRec(position, bean)

    fun upAttitude(attitudeId: Int) = contentView.upAttitude(attitudeId)

    fun checkChapterEndAdCountDown() = contentView.checkChapterEndAdCountDown()

    fun illustrationPageShow() = contentView.illustrationPageShow()

    /** 书架状态变了，刷新带加书架按钮的行 */
    @SuppressLint("NotifyDataSetChanged")
    fun upAddShelfStyle() {
        // Rebinds every row, since any of them may carry the add-to-shelf button.
        contentView.adapter?.notifyDataSetChanged()
    }

    /**
     * 阅读页的回调，就是内容区的 ActionListener 再加翻页后的 fillPage。
     * 触摸、朗读交互模式、下一页和菜单状态由 ReadView 处理，这里给空实现
     */
    interface PageViewCallBack : ContentRecyclerView.ActionListener {
        /**
         * Called after a page turn with the page now shown; ReadView always passes showAd as true.
         */
        fun fillPage(textPage: TextPage, showAd: Boolean)
        override fun onTouchContent(e: MotionEvent) {}
        override fun setListenUserActionMode(isUserActionMode: Boolean) {}
        override fun nextPage() {}
        override fun isMenuShowing(): Boolean = false
    }
}
