/*
 * Drives one call's actions for a SipView: accepting, rejecting, opening the door with or without
 * feedback, and downloading a face photo. Each action subscribes to a SipClient request, registers
 * the subscription so detachView cancels it, logs the outcome, and reports failure or completion
 * through the nullable view. Every request reuses the room, user and call id given at
 * construction. Photo downloads go through the injected Fetch instance and retry themselves on
 * error.
 */
package dev.zero.sippanel.presentation

import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import dev.zero.application.Config
import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector
import dev.zero.sippanel.client.SipClient

class SipPresenter(
    sipBaseUrl: String,
    private val room: String,
    private val user: String,
    private val callID: Int,
    private val photoDirectory: String,
    private val fetch: Fetch

) : BasePresenter<SipView>() {
    /**
     * Each presenter builds its own client, and therefore its own OkHttp and Retrofit instances,
     * from the given base URL.
     */
    private val sipClient = SipClient(sipBaseUrl)

    /**
     * Counts failed photo downloads across all faceIds and is never reset, so once the limit is
     * passed every later loadPhoto call returns at once.
     */
    private var loadPhotoAttempts = 0

    fun acceptCall() {
        Utils.p(TAG, "acceptCall()")
        addSubscription(
            sipClient.acceptCall(room, user, callID)
                .subscribe(
                    { response ->
                        LogCollector.write(
                            "~~~ HTTP_REQUESTS",
                            "Выполнен запрос: call/accept/$room/$user/$callID # $response"
                        )
                        Utils.p(TAG, "response: $response")
                        // Only a response with success false reaches the view; a request error is
                        // logged and gets no view callback.
                        if (!response.success) {
                            view?.showAcceptCallFailure()
                        }
                    }, { error ->
                        error.printStackTrace()
                        LogCollector.write(
                            "~~~ HTTP_REQUESTS",
                            "Выполнен запрос: call/accept/$room/$user/$callID # Ошибка: ${error.message}"
                        )
                        Utils.p(TAG, "Error: ${error.localizedMessage}")
                    })
        )
    }

    fun rejectCall() {
        Utils.p(TAG, "rejectCall()")
        addSubscription(
            sipClient.rejectCall(room, user, callID)
                .subscribe(
                    { response ->
                        LogCollector.write(
                            "~~~ HTTP_REQUESTS",
                            "Выполнен запрос: call/endcall/$room/$user/$callID # $response"
                        )
                        Utils.p(TAG, "rejectCall() success")
                        // The activity is finished on both success and error, and response.success
                        // is not checked.
                        view?.finishActivity()
                    }, { error ->
                        LogCollector.write(
                            "~~~ HTTP_REQUESTS",
                            "Выполнен запрос: call/endcall/$room/$user/$callID # Ошибка: ${error.message}"
                        )
                        Utils.p(TAG, "rejectCall() error")
                        view?.finishActivity()
                        error.printStackTrace()
                    })
        )
    }

    fun openDoor() {
        Utils.p(TAG, "openDoor()")
        addSubscription(
            sipClient.sendOpenDoor(room, user, callID)
                .subscribe(
                    { response ->
                        LogCollector.write(
                            "~~~ HTTP_REQUESTS",
                            "Выполнен запрос: call/opendoor/$room/$user/$callID # $response"
                        )
                        // Success gives no callback here; a false flag and a request error show
                        // the same failure.
                        if (!response.success) {
                            view?.showOpenDoorFailure()
                        }
                    }, { error ->
                        LogCollector.write(
                            "~~~ HTTP_REQUESTS",
                            "Выполнен запрос: call/opendoor/$room/$user/$callID # Ошибка: ${error.message}"
                        )
                        error.printStackTrace()
                        view?.showOpenDoorFailure()
                    })
        )
    }

    fun openDoorSilent() {
        Utils.p(TAG, "openDoorSilent()")
        addSubscription(
            sipClient.sendOpenDoor(room, user, callID)
                .subscribe(
                    { response ->
                        LogCollector.write(
                            "~~~ HTTP_REQUESTS",
                            "Выполнен запрос: call/opendoor/$room/$user/$callID # $response"
                        )
                        // Unlike openDoor, this variant also reports success to the view.
                        if (response.success) {
                            view?.onOpenDoorSilentSuccess()
                        } else {
                            view?.showOpenDoorFailure()
                        }
                    }, { error ->
                        LogCollector.write(
                            "~~~ HTTP_REQUESTS",
                            "Выполнен запрос: call/opendoor/$room/$user/$callID # Ошибка: ${error.message}"
                        )
                        error.printStackTrace()
                        view?.showOpenDoorFailure()
                    })
        )
    }

    fun justStopCall() {
        Utils.p(TAG, "justStopCall()")
        // Makes no request; it only forwards to the view.
        view?.justStopCall()
    }

    /**
     * Downloads the photo for the given face, retrying on error until the attempt limit is passed.
     */
    fun loadPhoto(faceId: Int) {
        // Downloads run while the counter is 0 through 5: the first try plus five retries, six
        // requests in all. After the sixth failure the counter reaches 6 and the call returns.
        if (loadPhotoAttempts > 5) return

        val url = "${Config.getApiBaseUrl()}phones/sip/get-photo/${faceId}"
        val name = "${faceId}-original.jpg"
        // photoDirectory is joined without a separator, so it must end with one; for example,
        // /photos/ and faceId 42 give /photos/42-original.jpg.
        val directory = "$photoDirectory$name"

        Utils.p(TAG, "url: $url")
        Utils.p(TAG, "name: $name")
        Utils.p(TAG, "directory: $directory")

        val request = Request(url, directory)
        // The token is read each time a request is built, so every retry uses the current token.
        request.addHeader("Authorization", "Bearer ${Config.getToken()}")
        request.priority = Priority.HIGH
        request.networkType = NetworkType.ALL
        request.tag = "PHOTO"

        // On error, the counter is incremented and loadPhoto is called again with the same faceId,
        // which enqueues a new request for the same file path.
        fetch.enqueue(request, {
            Utils.p(TAG, "DONE! URI: ${request.fileUri}")
        }, { error ->
            Utils.e(TAG, error?.name.toString())
            loadPhotoAttempts++
            loadPhoto(faceId)
        })
    }

    companion object {
        private const val TAG = "SipViewModel"
    }
}
