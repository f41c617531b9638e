/*
 * Extension functions on AndroidViewModel that turn a failed request's throwable into a
 * RequestError with a user-facing message. handleError sorts the throwable by type. HTTP failures
 * go to handleHttpException. On a 401 it clears the logged-in and video-panel flags and posts
 * NEED_AUTH. Any other status is turned into a message from the response's JSON error body.
 * handleRequestError wraps handleError and puts a title string in front of the message.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import dev.zero.application.Config
import dev.zero.application.MyApp
import dev.zero.application.Utils.format
import dev.zero.application.network.eventbus.BusHelper
import dev.zero.application.network.eventbus.RestServiceEvent
import dev.zero.application.network.models.ErrorResponse
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import ru.dordedor.domofon.prodomofon.R

fun AndroidViewModel.getString(@StringRes intRes: Int): String {
    return getApplication<MyApp>().getString(intRes)
}

fun AndroidViewModel.context(): Context {
    return getApplication()
}

/**
 * The message becomes the title, a space, and then either the error's own message or the text of
 * its errorRes when it has none.
 */
fun AndroidViewModel.handleRequestError(throwable: Throwable, @StringRes title: Int): RequestError {
    val error = handleError(throwable)
    error.errorMessage =
            if (error.hasMessage()) getString(title) + " " + error.errorMessage!!
            else getString(title) + " " + getString(error.errorRes)
    return error
}

fun AndroidViewModel.handleError(throwable: Throwable): RequestError {
    Log.e("LOG_Request_Error", throwable.message, throwable)
    Log.e("CATCH_ERROR", "handleError() # try handle error")
    // HttpException is tested first. ConnectException and UnknownHostException share the connect
    // message. Every other throwable gets the generic message.
    return when (throwable) {
        is HttpException -> handleHttpException(throwable)
        is SocketTimeoutException -> NetworkError(R.string.request_error_type_socket_timeout)
        is ConnectException, is UnknownHostException -> NetworkError(R.string.request_error_type_connect)
        else -> NetworkError(R.string.request_error_type_other)
    }
}

fun AndroidViewModel.handleHttpException(ex: HttpException): RequestError {
    Log.e("CATCH_ERROR", "it's 401 error # return LoginError")
    // Only code 401 resets the Config flags and posts NEED_AUTH, in that order. Every other code
    // is formatted with the code number.
    return if(ex.code() == 401) {
        Config.isVideoPanel(false)
        Config.setLoggedIn(false)
        BusHelper.post(RestServiceEvent.Action.NEED_AUTH)
        LoginError(R.string.request_error_http_auth)
    } else {
        handleDefaultHttpException(ex)
    }
}

fun AndroidViewModel.handleDefaultHttpException(ex: HttpException): NetworkError {
    val response = ex.response()
    // A missing response or missing error body gives null, which selects the message without body
    // text.
    return handleDefaultHttpException(response?.errorBody()?.string(), ex.code())
}

fun AndroidViewModel.handleDefaultHttpException(error: String?, code: Int): NetworkError {
    try {
        return if (error != null) {
            val errorResponse = Gson().fromJson<ErrorResponse>(error, ErrorResponse::class.java)
            Log.d("LOG_", "ErrorResponse " + errorResponse.message)
            NetworkError(format(context(), R.string.request_error_http_with_message_from_body, code, errorResponse.message))
        } else {
            NetworkError(format(context(), R.string.request_error_http_without_message_from_body, code))
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return NetworkError(format(context(), R.string.request_error_http_without_message_from_body, code))
    }
}
