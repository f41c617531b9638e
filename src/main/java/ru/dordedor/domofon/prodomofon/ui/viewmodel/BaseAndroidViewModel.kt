/*
 * Base view model that exposes vmState for one-shot ViewModelState values and holds Rx disposables
 * for subclasses. As a lifecycle observer, it releases subscriptions on ON_STOP and ON_DESTROY.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseAndroidViewModel(application: Application) : AndroidViewModel(application),
    LifecycleObserver {
    val vmState = SingleLiveEvent<ViewModelState>()
    protected val compositeDisposable = CompositeDisposable()
    protected var dp: Disposable? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun clearDisposables() {
        // clear disposes the current subscriptions, but the container stays usable.
        compositeDisposable.clear()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun disposeDisposables() {
        // After dispose, anything added later is disposed at once, and dp is released separately.
        compositeDisposable.dispose()
        dp?.let { it.dispose() }
    }
}
