/*
 * Drives phone login for a screen and reports each step through vmState: a request turns progress
 * on, and its answer sets a success state or, through onError, progress off and then an error.
 * requestCall or requestSms(phone) must run before confirmAuth, since they store the digits-only
 * phone and whether the code came by call, and confirmAuth sends both. Each answer that carries a
 * token writes it to Config and hands it to the same RestClient, so that client's later requests
 * use it.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.login

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject

import dev.zero.application.Config
import dev.zero.application.Utils
import dev.zero.application.network.common.RestClient
import dev.zero.application.network.models.TokenResponse

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import ru.dordedor.domofon.prodomofon.ui.viewmodel.BaseAndroidViewModel
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ErrorState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ProgressState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ViewModelState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.handleError

/**
 * Login by phone: a call code (users/request with call) or an SMS code (users/request), confirmed
 * by users/confirm; the admin's second token by users/login-by-phone; a tablet's QR login polls
 * contracts/request/{hash} until the hash is confirmed for a contract.
 */
class LoginFragmentVM(application: Application) : BaseAndroidViewModel(application) {

    private val TAG = LoginFragmentVM::class.java.simpleName

    private val restClient = RestClient(Utils.isSipEnabled(application))

    val successQRAuth = MutableLiveData<Boolean>()

    private var phone = ""
    private var byCall = false

    fun requestCall(phone: String) {
        // Keeps digits only, so "+7 (900) 123-45-67" becomes "79001234567"; requestSms() and
        // confirmAuth later send this stored value.
        this.phone = phone.replace("\\D".toRegex(), "")
        byCall = true
        vmState.value = ProgressState(true)
        compositeDisposable.add(restClient.authRequestWithCall(this.phone, true)
            .subscribe({ vmState.value = SuccessCallRequest() }, { onError(it) }))
    }

    fun requestSms(phone: String) {
        this.phone = phone.replace("\\D".toRegex(), "")
        requestSms()
    }

    /**
     * Resends to the phone already stored; before any requestCall or requestSms(phone) that phone
     * is the empty string.
     */
    fun requestSms() {
        byCall = false
        vmState.value = ProgressState(true)
        compositeDisposable.add(restClient.authRequest(phone)
            .subscribe({ vmState.value = SuccessSMSRequest() }, { onError(it) }))
    }

    fun confirmAuth(code: String, isQr: Boolean) {
        Utils.p(TAG, "confirmAuth() isQr: $isQr")
        vmState.value = ProgressState(true)
        compositeDisposable.add(restClient.authConfirm(phone, code, byCall)
            .subscribe({
                // The token is stored and set on the client before SuccessAuth is posted, so the
                // view reacts only once the session is in place.
                saveToken(it)
                Config.setLoggedIn(true)
                vmState.value = SuccessAuth()
            }, { onError(it) }))
    }

    fun loginByPhone(phone: String) {
        vmState.value = ProgressState(true)
        // Strips the number into its own copy and leaves the stored phone and byCall alone; the
        // answer's token becomes both the second token and the client's access token.
        compositeDisposable.add(restClient.loginByPhone(phone.replace("\\D".toRegex(), ""))
            .subscribe({
                Config.setSecondToken(it.token)
                restClient.updateAccessToken(it.token)
                vmState.value = SuccessAuth()
            }, { onError(it) }))
    }

    /**
     * Asks every 3 s whether the hash has been confirmed for a contract; the answer then carries
     * the tablet's token and the contract.
     */
    fun getContractRequest2(hash: String) {
        dp?.dispose()
        // Ticks at once and then every 3 s; concatMap starts each request only after the previous
        // one ends, the filter drops answers whose confirmed is missing or false, and take(1) ends
        // the poll on the first confirmed one. A failed request ends the poll through onError.
        dp = Observable.interval(0, 3, TimeUnit.SECONDS)
            .concatMap { restClient.getContractRequest(hash, JsonObject()) }
            .filter { it.get("confirmed")?.asBoolean == true }
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Delivery was moved to the main thread, where LiveData values may be set
                // directly.
                Config.setToken(it.get("token").asString)
                Config.setUserId(it.get("userId").asString)
                Config.isVideoPanel(true)
                Config.setContractId(it.get("contractId").asString)
                Config.setContractNumber(it.get("number").asLong)
                Config.setContractAddress(it.get("address").asString)
                restClient.updateAccessToken(it.get("token").asString)
                successQRAuth.value = true
            }, { onError(it) })
    }

    /** Stops waiting for the QR confirmation. */
    fun unregisterListener() {
        dp?.dispose()
    }

    private fun saveToken(response: TokenResponse) {
        Config.setToken(response.token)
        Config.setUserId(response.userId)
        Config.setUserRole(response.role)
        Config.setUserPhone(response.phone)
        restClient.updateAccessToken(response.token)
    }

    private fun onError(throwable: Throwable) {
        // Progress goes off before the error; both are set on the main thread, so each active
        // observer gets the two states in turn.
        vmState.value = ProgressState(false)
        vmState.value = ErrorState(handleError(throwable))
    }

    class SuccessCallRequest : ViewModelState()
    class SuccessSMSRequest : ViewModelState()
    class SuccessAuth : ViewModelState()
    class AndroidVersionNotSupport : ViewModelState()
}
