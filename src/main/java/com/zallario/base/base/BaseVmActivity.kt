/*
 * Activity base that reads its two type arguments by reflection, inflates the binding through the
 * binding class's static inflate(LayoutInflater), sets it as content, then obtains the ViewModel
 * from Koin through ViewModelProvider.
 */
package com.zallario.base.base

import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * 由泛型参数创建 ViewBinding（静态 inflate）并设为内容，ViewModel 从 Koin 按类型获取
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseVmActivity<VB : ViewBinding, VM : BaseViewModel> : BaseActivity() {

    lateinit var mBinding: VB
    lateinit var mViewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Works only when the concrete activity extends BaseVmActivity directly with concrete
        // types; otherwise the generic superclass is not the parameterized one.
        val types = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments
        mBinding = (types[0] as Class<VB>).getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as VB
        setContentView(mBinding.root)
        mViewModel = ViewModelProvider(this, BaseViewModel.KoinFactory).get(types[1] as Class<VM>)
    }
}
