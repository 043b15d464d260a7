/*
 * Runs request flows in viewModelScope, routing each emitted value to a callback or a new LiveData
 * and upstream errors to errorLiveData.
 */
package com.zallario.novel.app.ext

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zallario.base.base.BaseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * 在 viewModelScope 中收集请求，结果交给返回的 LiveData，失败交给 errorLiveData
 */
fun <T> BaseViewModel.requestAsLiveData(block: () -> Flow<T>, isShowLoading: Boolean = false): LiveData<T> {
    val liveData = MutableLiveData<T>()
    requestWithFlow(block, { liveData.value = it })
    return liveData
}

/**
 * 在 viewModelScope 中收集请求，成功回调 onSuccess，失败交给 errorLiveData
 */
fun <T> BaseViewModel.requestWithFlow(block: () -> Flow<T>, onSuccess: (T?) -> Unit, isShowError: Boolean = false) {
    viewModelScope.launch {
        // catch only sees errors from the flow itself, so an exception thrown inside onSuccess
        // does not reach errorLiveData. The job ends when the ViewModel is cleared.
        block().catch { errorLiveData.value = it }.collect { onSuccess(it) }
    }
}
