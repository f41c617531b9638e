/*
 * Sends an open-door request for a device through RestClient and publishes the reply text in
 * doorResult. On an HTTP error, the message field of a JSON error body is published instead; other
 * failures leave doorResult unchanged. Pending requests are disposed in onCleared.
 */
package dev.zero.decoder

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dev.zero.application.network.common.RestClient

import io.reactivex.disposables.CompositeDisposable

import retrofit2.HttpException

class OpenDoorViewModel : ViewModel() {

    private val restClient = RestClient.getInstance(false)
    private val compositeDisposable = CompositeDisposable()

    val doorResult = MutableLiveData<String>()


    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }

    fun openDoor(deviceId: Long) {
        compositeDisposable.add(
            restClient.openDoor(deviceId).subscribe({ openDoorResponse ->
                doorResult.value = openDoorResponse.message
            }, { e ->
                if (e is HttpException) {
                    // An unreadable body, or one without message, leaves doorResult as it was; the
                    // stack trace is printed for every failure.
                    val response = e.response()
                    val errorBody = response?.errorBody()?.string()
                    val jsonObject = try {
                        JsonParser.parseString(errorBody) as? JsonObject
                    } catch (ex: Exception) {
                        null
                    }
                    if (jsonObject != null && jsonObject.has("message")) {
                        doorResult.value = jsonObject["message"].asString
                    }
                }
                e.printStackTrace()
            })
        )
    }

}
