/*
 * Stand-in for JetpackMvvm's EventLiveData (the library is not served here): a MutableLiveData whose
 * observers get only the values set after they started observing.
 */
package me.hgj.jetpackmvvm.callback.livedata.event

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class EventLiveData<T> : MutableLiveData<T>() {
    private var version = 0

    override fun setValue(value: T) {
        version++
        super.setValue(value)
    }

    fun observeInActivity(activity: AppCompatActivity, observer: Observer<in T>) {
        val startVersion = version
        observe(activity, Observer { if (version > startVersion) observer.onChanged(it) })
    }

    fun observeInFragment(fragment: Fragment, observer: Observer<in T>) {
        val startVersion = version
        observe(fragment.viewLifecycleOwner, Observer { if (version > startVersion) observer.onChanged(it) })
    }
}
