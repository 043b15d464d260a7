/*
 * Key-addressed event channels built on LiveData. Each observer sees only posts made after it
 * subscribed. Posts from other threads are moved to the main thread before they are delivered.
 */
package eventbus

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * 应用内事件总线：每个 key 一个可观察对象，只把订阅之后发出的事件交给订阅者
 */
object EventBus {
    private val observables = HashMap<String, Observable<Any?>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String): Observable<T> =
        synchronized(observables) { observables.getOrPut(key) { Observable() } } as Observable<T>

    fun get(key: String): Observable<Any?> = with(key)

    fun <T> get(key: String, type: Class<T>): Observable<T> = with(key)

    class Observable<T> {
        private val liveData = MutableLiveData<T>()
        private var version = 0

        fun post(value: T) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                version++
                liveData.value = value
            } else {
                Handler(Looper.getMainLooper()).post { post(value) }
            }
        }

        fun observe(owner: LifecycleOwner, observer: Observer<T>) {
            val startVersion = version
            // Example: if version is 3 at subscribe, LiveData's replay of the old value is
            // dropped; the next post makes it 4, and that post passes.
            liveData.observe(owner, Observer { if (version > startVersion) observer.onChanged(it) })
        }
    }
}
