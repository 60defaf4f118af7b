/*
 * A MutableLiveData whose safeObserve first removes every observer bound to the last owner passed
 * to it, then observes with the new owner.
 */
package com.lannotor.waves.manager

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.lang.ref.WeakReference

class SafeMutableLiveData<T> : MutableLiveData<T>() {
    private var lastLifecycleOwner: WeakReference<LifecycleOwner>? = null

    fun safeObserve(
        owner: LifecycleOwner,
        observer: Observer<T>
    ) {
        // 清除lastLifecycleOwner绑定的SafeMutableLiveData
        lastLifecycleOwner?.get()?.apply { removeObservers(this) }
        // Held weakly so a finished owner is not kept alive; if it was already collected, the next
        // call skips removal.
        lastLifecycleOwner = WeakReference(owner)
        observe(owner, observer)
    }
}
