/*
 * Holds app-wide state through one lazily created instance: the reading theme list, bookshelf edit
 * events and user lookups. The bookshelf fields are event LiveData that screens post to and
 * observe. The user id and teenage flag are read straight from SpUtils on every call, so nothing
 * is cached here.
 */
package com.cydetra.novel.reader.application

import androidx.lifecycle.ViewModel
import com.zallario.base.utils.SpUtils
import com.cydetra.novel.reader.data.ReadThemeBean
import com.cydetra.novel.reader.data.ReadThemeBean.Colors
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData

/**
 * 全应用共用的 ViewModel：阅读主题、书架编辑状态、当前用户
 */
class AppViewModel : ViewModel() {
    /**
     * Eight built-in themes; most pass only background, text and light colors, and Colors derives
     * the rest from those three.
     */
    val themeBeanList: MutableList<ReadThemeBean?> = mutableListOf(
        ReadThemeBean("yellow", "羊皮纸", Colors()),
        ReadThemeBean("white", "纯白", Colors("#FFFFFF", "#262626", "#8A8A8A")),
        ReadThemeBean("green", "护眼绿", Colors("#D9EDD2", "#1F3A1A", "#5E7A56")),
        ReadThemeBean("night", "夜间", Colors("#1C1C1C", "#9E9E9E", "#6E6E6E", highLight = "#A30014", fontSelected = "#A30014")),
        ReadThemeBean("guyan", "古岩", Colors("#E8DFC6", "#4A3A1F", "#8F805F")),
        ReadThemeBean("pink", "浅粉", Colors("#F9E3E3", "#4A2323", "#9A6B6B")),
        ReadThemeBean("snow", "雪青", Colors("#E6ECF7", "#22304A", "#6A7A99")),
        ReadThemeBean("niu", "牛皮纸", Colors("#D9C3A0", "#3D2A12", "#7D6647")),
    )

    /** 书架是否在编辑状态 */
    val bookShelfEdit = EventLiveData<Boolean>()

    /** 书架编辑时选中的本数 */
    val bookShelfEditNum = EventLiveData<Int>()

    /** 书架有变动，需要刷新 */
    val updateBookShelf = EventLiveData<Boolean>()

    fun getUserId(): String? = SpUtils.getString("key_uid")

    fun isTeenageMode(): Boolean = SpUtils.getBoolean("key_teenage_mode")
}

/**
 * Built on first access and constructed directly, not through a ViewModelProvider, so it lives as
 * long as the process.
 */
val appViewModel: AppViewModel by lazy { AppViewModel() }

/**
 * Java callers reach the same instance as sharedAppViewModel().
 */
@JvmName("sharedAppViewModel")
fun getAppViewModel() = appViewModel
