package me.majiajie.pagerbottomtabstrip

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener

/**
 * Stand-in for pager-bottom-tab-strip's PageNavigationView (the library is not served): a row of
 * custom tab items of equal width; the first is checked when built.
 */
class PageNavigationView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun custom() = CustomBuilder()

    inner class CustomBuilder {
        private val items = ArrayList<BaseTabItem>()

        fun addItem(item: BaseTabItem): CustomBuilder = apply { items.add(item) }

        fun build(): NavigationController {
            removeAllViews()
            val controller = NavigationController(items)
            items.forEachIndexed { i, item ->
                addView(item, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
                item.setOnClickListener { controller.setSelect(i) }
            }
            return controller
        }
    }
}

/** Stand-in for the library's NavigationController: checks one item and tells the listeners. */
class NavigationController(private val items: List<BaseTabItem>) {
    private val listeners = ArrayList<OnTabItemSelectedListener>()
    private var selected = -1

    init {
        if (items.isNotEmpty()) setSelect(0)
    }

    fun addTabItemSelectedListener(listener: OnTabItemSelectedListener) {
        listeners.add(listener)
    }

    fun setSelect(index: Int) {
        if (index !in items.indices) return
        val old = selected
        if (index == old) {
            listeners.forEach { it.onRepeat(index) }
            return
        }
        selected = index
        items.forEachIndexed { i, item -> item.setChecked(i == index) }
        listeners.forEach { it.onSelected(index, old) }
    }
}
