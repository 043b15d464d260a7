/*
 * Runs book search requests as LiveData and keeps a newest-first keyword history, stored through
 * SpUtils under KEY_SEARCH_HISTORY as a Gson JSON array. The keywords field caches that history in
 * memory. queryLocalHistory fills it on the IO dispatcher. saveHistory moves a keyword to the
 * front, trims to MAX_HISTORY_SIZE and writes the list back on IO. clearHistory resets it to empty
 * and writes that.
 */
package com.zallario.novel.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.zallario.base.base.BaseViewModel
import com.zallario.base.utils.SpUtils
import com.zallario.novel.app.ext.requestAsLiveData
import com.zallario.novel.app.repo.AppRepository
import com.zalroro.common.bean.BookBean
import com.zalroro.common.bean.PageBean
import com.zalroro.common.bean.SearchPageBean
import com.zalroro.common.bean.SearchSugBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchViewModel (private val repository: AppRepository) : BaseViewModel() {
    /**
     * 热搜
     */
    fun fetchBookHotSearchList(page:Int): LiveData<SearchPageBean<BookBean>> {
        return requestAsLiveData({repository.fetchBookHotSearchList(page)})
    }

    /**
     * 搜索结果
     */
    fun fetchBookSearchList(page:Int,keyword: String): LiveData<PageBean<BookBean>> {
        return requestAsLiveData({repository.fetchBookSearchList(page,keyword)})
    }


    /**
     * 搜索sug
     */
    fun fetchSearchSugList(page:Int,keyword:String): LiveData<PageBean<SearchSugBean>> {
        return requestAsLiveData({repository.fetchSearchSugList(page,keyword)})
    }

    /**
     * Null until a load by queryLocalHistory or saveHistory. Both saveHistory and clearHistoryData
     * replace this list and rewrite the stored JSON from it.
     */
    private var keywords:ArrayList<String>? = null

    /**
     * 查询本地
     */
    fun queryLocalHistory(): LiveData<ArrayList<String>> {
        val liveData = MutableLiveData<ArrayList<String>>()
        viewModelScope.launch {
            // The load runs on IO. The cast holds because loadLocalHistory always builds an
            // ArrayList.
            keywords = withContext(Dispatchers.IO){
                loadLocalHistory()
            } as ArrayList
            liveData.postValue(keywords)
        }
        return liveData
    }

    /**
     * 保存搜索词
     */
    fun saveHistory(keyword: String){
        // If history has not been loaded yet, saving starts from the stored list.
        if (keywords == null){
            // This load runs on the calling thread, not on IO.
            keywords = ArrayList(loadLocalHistory())
        }
        keywords.apply {
            // An existing keyword is removed first so it appears once at the front. For example,
            // [a, b, c] plus b gives [b, a, c].
            if (this?.contains(keyword) == true) {
                remove(keyword)
            }
            this?.add(0,keyword)
            // A 21st entry makes the size 21, so dropLast(1) removes the oldest entry at the end.
            if (this?.size?: 0 > MAX_HISTORY_SIZE) {
                keywords = this?.dropLast((this.size - MAX_HISTORY_SIZE)) as ArrayList<String>
            }
        }

        viewModelScope.launch {
            withContext(Dispatchers.IO){
                // The write uses whatever keywords holds after the trim above.
                saveKeywordHistory(keywords)
            }
        }
    }


    /**
     * 清除搜索历史
     */
    fun clearHistory(){
        viewModelScope.launch {
            clearHistoryData()
        }
    }

    /**
     * When Gson yields null for the stored string, an empty ArrayList is returned instead.
     */
    private fun loadLocalHistory(): List<String> =
        Gson().fromJson(SpUtils.getString(KEY_SEARCH_HISTORY), Array<String>::class.java)?.toCollection(ArrayList()) ?: ArrayList()

    private fun saveKeywordHistory(list: ArrayList<String>?) {
        // A null list is stored as an empty JSON array.
        SpUtils.putString(KEY_SEARCH_HISTORY, Gson().toJson(list.orEmpty()))
    }

    private suspend fun clearHistoryData() {
        // Replacing the cache before writing means later saves start from an empty history.
        keywords = ArrayList()
        withContext(Dispatchers.IO) { saveKeywordHistory(keywords) }
    }

    companion object {
        const val KEY_SEARCH_HISTORY = "search_history"
        const val MAX_HISTORY_SIZE = 20
    }
}
