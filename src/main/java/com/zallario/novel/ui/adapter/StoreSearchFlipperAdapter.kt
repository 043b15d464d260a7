/*
 * Feeds hot search words to a view flipper as single text views and reports a tap on a word
 * through OnItemClickListener. getView records the word it binds in currentItem, so callers can
 * read which word was built last. setHotList swaps the list without notifying any observers.
 */
package com.zallario.novel.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zallario.base.extension.click
import com.zallario.novel.R

/**
 * 书城搜索框里轮播的热搜词（AdapterViewFlipper 用）
 */
class StoreSearchFlipperAdapter(private val context: Context) : BaseAdapter() {

    private var mHotList: List<String> = emptyList()
    private var mListener: OnItemClickListener? = null

    /** 正在展示的热搜词：翻页器同一时刻只建一个子 View，最后取的就是当前这一个 */
    var currentItem: String? = null
        private set

    interface OnItemClickListener {
        fun onItemClickListener(content: String)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

    fun setHotList(list: List<String>) {
        mHotList = list
    }

    override fun getCount(): Int = mHotList.size

    override fun getItem(position: Int): String = mHotList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = (convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.item_store_search_flipper, parent, false)) as TextView
        val word = getItem(position)
        // Updated on every getView call, so it tracks the last view built, not a fixed position.
        currentItem = word
        view.text = word
        // The click handler is replaced on each call, so a reused convertView reports the word it
        // now shows.
        view.click { mListener?.onItemClickListener(word) }
        return view
    }
}
