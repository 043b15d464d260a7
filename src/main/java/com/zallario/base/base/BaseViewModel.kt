/*
 * ViewModel base that exposes request errors as LiveData, with a factory that resolves ViewModels
 * from the global Koin container.
 */
package com.zallario.base.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.koin.core.context.GlobalContext

open class BaseViewModel : ViewModel() {
    /** 请求失败时收到异常 */
    val errorLiveData = MutableLiveData<Throwable>()

    /** 从 Koin 取 ViewModel，交给 ViewModelProvider 管理生命周期 */
    object KoinFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = GlobalContext.get().get(modelClass.kotlin)
    }
}
