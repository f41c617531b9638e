/* Stand-in for Fetch2 (fetch2rx), not the real library: the Rx face of the Fetch stand-in. */
package com.tonyodev.fetch2rx

import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.Request
import io.reactivex.Observable

/** The result of an enqueue, available as an Observable of one item. */
class Convertible<T>(private val value: T) {
    fun asObservable(): Observable<T> = Observable.fromCallable { value }
}

class RxFetch private constructor(config: FetchConfiguration) : Fetch(config) {

    companion object Impl {
        @JvmStatic
        fun getRxInstance(config: FetchConfiguration): RxFetch = RxFetch(config)
    }

    fun enqueue(request: Request): Convertible<Request> {
        start(request)
        return Convertible(request)
    }

    fun enqueue(requests: List<Request>): Convertible<List<Pair<Request, Error>>> =
        Convertible(requests.map { Pair(it, start(it)) })
}
