/*
 * Hosts a single PageView and drives it from TextPageFactory and ReadBook. Touches reach the
 * gesture detector only through the ActionListener that setPageCallBack wraps around the caller's
 * callback, so that call must come first. onTap then picks between cancelling a selection, showing
 * the menu and turning a page. In page modes turnPage moves the factory and slides the view; in
 * scroll mode it only scrolls the list. upContent redraws from the factory's current page and
 * tells the callback when reading of a loaded page starts.
 */
package com.cydetra.novel.reader.page

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.cydetra.novel.reader.config.ReadBookConfig
import com.cydetra.novel.reader.data.ReadBook
import com.cydetra.novel.reader.page.provider.ChapterProvider
import com.cydetra.novel.reader.page.provider.TextPageFactory
import com.cydetra.novel.reader.utils.ReaderDataAPI
import eventbus.EventBus

/**
 * 阅读视图：放一个 PageView，按 ReadBook 的位置显示当前页。
 * 翻页模式下点左三分之一上一页、右三分之一下一页、中间开关菜单，长按选中段落；滚动模式由 ContentRecyclerView 自己续页
 */
class ReadView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), LifecycleObserver {
    val pageFactory = TextPageFactory()
    val curPage = PageView(context, pageFactory).also { addView(it) }
    private var callBack: CallBack? = null
    private var pageCallBack: PageView.PageViewCallBack? = null
    /**
     * Mirrors the menu state set through setIsShowMenu; while it is true every tap goes to
     * showActionMenu.
     */
    private var isShowMenu = false
    /**
     * Set by a long press, so the next tap cancels the selection instead of turning the page.
     */
    private var selecting = false

    /**
     * Page animation 3 is scroll mode.
     */
    val isScroll: Boolean get() = ReadBook.pageAnim() == 3

    private val gesture = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returns true so the detector treats the tap as handled.
        override fun onSingleTapUp(e: MotionEvent): Boolean = true.also { onTap(e.x) }

        override fun onLongPress(e: MotionEvent) {
            selecting = true
            // The selected text comes back as it and goes to the report dialog with type 11 and
            // the current chapter id.
            curPage.contentView.longPress(e.x, e.rawY) {
                pageCallBack?.showUserReportDialog(11, ReadBook.curChapterId.toString(), it)
            }
        }
    })

    fun setCallBack(callBack: CallBack, contentCallBack: ContentRecyclerView.CallBack) {
        this.callBack = callBack
        curPage.contentView.callBack = contentCallBack
    }

    fun setPageCallBack(callBack: PageView.PageViewCallBack) {
        pageCallBack = callBack
        // Delegates every ActionListener method to callBack except the three overridden here.
        // Those feed touches to the detector and route nextPage and the menu state through this
        // view.
        curPage.setActionListener(object : ContentRecyclerView.ActionListener by callBack {
            override fun onTouchContent(e: MotionEvent) {
                gesture.onTouchEvent(e)
            }

            override fun nextPage() = nextPageByAnim()

            override fun isMenuShowing() = isShowMenu
        })
    }

    private fun onTap(x: Float) {
        when {
            // A pending selection wins over everything, then the menu, then the thirds. With a
            // width of 900, x 200 goes back, x 450 opens the menu and x 700 goes forward.
            selecting -> curPage.contentView.cancelSelect().also { selecting = false }
            isShowMenu || x in width / 3f..width * 2 / 3f -> callBack?.showActionMenu()
            x < width / 3f -> prevPageByAnim()
            else -> nextPageByAnim()
        }
    }

    fun nextPageByAnim(after: (() -> Unit)? = null) = turnPage(1, after)

    fun prevPageByAnim(after: (() -> Unit)? = null) = turnPage(-1, after)

    /**
     * 翻一页：翻页模式下移动 ReadBook 的位置（内容经 ReadBook.CallBack.upContent 刷新），滚动模式下滚动约一屏
     */
    private fun turnPage(direction: Int, after: (() -> Unit)?) {
        // Written as == false, so a null callBack does not block turning.
        if (callBack?.isInitFinish() == false) return
        if (isScroll) {
            // Scrolls four fifths of the list height, e.g. 1600 px for a 2000 px list, so a strip
            // of the old screen stays visible. after runs at once, not when the scroll ends.
            curPage.contentView.smoothScrollBy(0, direction * curPage.contentView.height * 4 / 5)
            after?.invoke()
            return
        }
        val moved = if (direction > 0) pageFactory.moveToNext(true) else pageFactory.moveToPrev(true)
        if (!moved) {
            // At the last page an event is posted on no_next_page, and at the first page a toast
            // is shown. Either way nothing moves and after is not called.
            if (direction > 0) EventBus.get("no_next_page").post(true) else curPage.contentView.callBack?.toast("已是第一页")
            return
        }
        callBack?.hideSelectChapterTip()
        // Simulation mode (0) gets no slide. Other modes start the page a quarter width toward the
        // turn direction and slide it back in 200 ms.
        if (ReadBook.pageAnim() != 0) {
            curPage.translationX = direction * width / 4f
            curPage.animate().translationX(0f).setDuration(200).start()
        }
        // A page that is still loading is not passed to fillPage.
        pageFactory.curPage.takeIf { !it.isLoading }?.let { pageCallBack?.fillPage(it, true) }
        if (pageFactory.curPage.pageStyle == 7) curPage.contentView.upChapterEndRecommendShowTime()
        after?.invoke()
    }

    /**
     * 刷新内容。relativePosition 为 -1/1 表示前后章排好了：只有滚动模式需要把它们接到列表上
     */
    fun upContent(relativePosition: Int = 0, resetPageOffset: Boolean = true) {
        // In page modes the neighbouring chapters are not in the list, so only a refresh of the
        // current page redraws.
        if (relativePosition != 0 && !isScroll) return
        val page = pageFactory.curPage
        // Page modes always reset the offset. Scroll mode resets only for a plain refresh that
        // asks for it, so appending a chapter keeps the reader's place.
        curPage.setContent(page, (relativePosition == 0 && resetPageOffset) || !isScroll)
        // startRead fires only for a loaded page with no ReadBook message pending; page style 1
        // also reports a book detail exposure.
        if (!page.isLoading && ReadBook.msg == null) {
            callBack?.startRead()
            if (page.pageStyle == 1) callBack?.bookDetailExposure()
        }
    }

    fun upStyle() {
        // Recomputes the layout paints before the header takes its new colors.
        ChapterProvider.upStyle()
        curPage.upStyle()
    }

    fun upBg() {
        // A theme image drawable wins; otherwise the plain background color is used.
        background = ReadBook.bgDrawable ?: ColorDrawable(ReadBookConfig.background)
    }

    fun upTime() = curPage.upTime()

    fun upBattery(level: Int) = curPage.upBattery(level)

    fun upPageAnim() {
        // Stops any slide mid-way and clears the offset, so the new mode starts from a clean
        // position.
        curPage.animate().cancel()
        curPage.translationX = 0f
        upContent()
    }

    fun setIsShowMenu(show: Boolean) {
        isShowMenu = show
    }

    /** 听书时用户是否自己动过页面（动过就不再自动跟读） */
    fun setListenBookUserActionMode(userAction: Boolean) {
        curPage.contentView.mListenBookUserActionMode = userAction
    }

    fun getListenBookUserActionMode(): Boolean = curPage.contentView.mListenBookUserActionMode

    fun upScrollListenPage(content: String, immediate: Boolean) = curPage.contentView.upScrollListenPage(content, immediate)

    fun freshReadAloudContent() = curPage.contentView.freshReadAloudContent()

    /** 回到阅读页时补报当前页 */
    fun checkEventReport() {
        val page = pageFactory.curPage
        // isReport is set before reporting, so each page is reported at most once.
        if (page.isLoading || page.isReport) return
        page.isReport = true
        ReaderDataAPI.reportCurrentTextPage("${ReadBook.book?.bookId}", "${ReadBook.curChapterId}", page)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Cancels a running slide so it does not outlive the view.
        curPage.animate().cancel()
    }

    interface CallBack {
        fun isInitFinish(): Boolean
        fun showActionMenu()
        fun mockClickScreen(x: Float, y: Float)
        fun hideSelectChapterTip()
        fun clickTab()
        fun resetReadAloud(resetPageOffset: Boolean)
        fun startRead()
        fun bookDetailExposure()
    }
}
