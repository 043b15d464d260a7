/*
 * Fragment base that resolves its binding and ViewModel types by reflection. It builds the
 * ViewModel in onCreate and the binding in onCreateView, calls initView after each view creation,
 * and calls lazyLoadData on the first resume of each view. onViewCreated clears the loaded flag,
 * so a rebuilt view loads its data again.
 */
package com.zallario.base.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * 视图创建后调用 initView，第一次 onResume 时调用 lazyLoadData
 */
@Suppress("UNCHECKED_CAST")
abstract class LazyFragment<VB : ViewBinding, VM : BaseViewModel> : Fragment() {

    lateinit var mBinding: VB
    lateinit var mViewModel: VM
    /**
     * Set on the first resume after a view is created; later resumes of the same view skip
     * lazyLoadData.
     */
    private var isLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vmClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<VM>
        mViewModel = ViewModelProvider(this, BaseViewModel.KoinFactory).get(vmClass)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val vbClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VB>
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        mBinding = vbClass.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            .invoke(null, inflater, container, false) as VB
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isLoaded = false
        initView()
    }

    override fun onResume() {
        super.onResume()
        if (!isLoaded) {
            isLoaded = true
            lazyLoadData()
        }
    }

    open fun initView() {}

    abstract fun lazyLoadData()
}
