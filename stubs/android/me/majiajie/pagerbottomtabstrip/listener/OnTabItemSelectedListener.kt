package me.majiajie.pagerbottomtabstrip.listener

/** Stand-in for pager-bottom-tab-strip's tab selection listener (the library is not served). */
interface OnTabItemSelectedListener {
    fun onSelected(index: Int, old: Int)

    fun onRepeat(index: Int)
}
