/*
 * Keeps a nullable view reference and a container of Rx subscriptions. detachView disposes every
 * added subscription and clears the view, so nothing in a subscription callback reaches a detached
 * view. The container stays usable, so the presenter can be attached again.
 */
package dev.zero.sippanel.presentation

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BasePresenter<T : BaseView> {

    protected var view: T? = null
        private set

    private val compositeDisposable = CompositeDisposable()

    fun attachView(mvpView: T) {
        view = mvpView
    }

    fun detachView() {
        compositeDisposable.clear()
        view = null
    }

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }
}
