/*
 * Manages one SIP account and its calls through the gotev SIP service, driven by events from
 * MySipBroadcastEventReceiver. prepareSipConnectionManager must run first: it stores the payload,
 * subscribes to the receiver's subjects, enables encryption and starts account setup. The account
 * ID persists through Config, so a leftover account is removed before a new one is registered. The
 * subscriptions feed back call IDs and disconnects, and onDestroy disposes them and removes the
 * account.
 */
package dev.zero.sippanel

import android.content.Context

import dev.zero.application.Config
import dev.zero.application.network.models.SipPayload
import dev.zero.sippanel.presentation.SipPresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import net.gotev.sipservice.SipAccountData
import net.gotev.sipservice.SipServiceCommand

class SipConnectionHandler {

    private val disposable = CompositeDisposable()
    /**
     * This holds the last ID emitted by callIDSubject and is the call that hangUpCall ends; it
     * stays 0 until an ID arrives.
     */
    private var callID: Int = 0

    /**
     * It is assigned before any subscription is made, so the subscribers that read it find it set.
     */
    private lateinit var sipData: SipPayload
    var isCallAccepted: Boolean = false

    fun prepareSipConnectionManager(context: Context, sipPayload: SipPayload, receiver: MySipBroadcastEventReceiver, sipPresenter: SipPresenter) {
        sipData = sipPayload
        disposable.apply {
            add(registerSetAccountEvent(context, receiver))
            add(registerMakeCallEvent(context, receiver))
            add(registerCallIDEvent(receiver))
            add(registerDisconnectedEvent(receiver, sipPresenter))
        }
        SipServiceCommand.setEncryption(context, true, "domofon")
        setAccount(context)
    }

    fun onDestroy(context: Context) {
        // A disposed CompositeDisposable disposes anything added to it later, so this instance
        // cannot be prepared again.
        disposable.dispose()
        val accountID = Config.getSipAccountID()
        if (accountID.isNotEmpty()) clearAccountData(context, accountID)
    }

    fun hangUpCall(context: Context) {
        // The flag is reset before the command is sent, whatever the service does with it.
        isCallAccepted = false
        SipServiceCommand.hangUpCall(context, Config.getSipAccountID(), callID)
    }

    private fun registerSetAccountEvent(context: Context, receiver: MySipBroadcastEventReceiver): Disposable = receiver.setAccountSubject
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(AndroidSchedulers.mainThread())
        .subscribe({ setAccountData(context) }, { it.printStackTrace() })

    private fun registerMakeCallEvent(context: Context, receiver: MySipBroadcastEventReceiver): Disposable = receiver.makeCallSubject
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(AndroidSchedulers.mainThread())
        .subscribe({ SipServiceCommand.makeCall(context, it, sipData.callId.toString()) }, { it.printStackTrace() })

    private fun registerCallIDEvent(receiver: MySipBroadcastEventReceiver): Disposable = receiver.callIDSubject
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(AndroidSchedulers.mainThread())
        .subscribe({ callID = it }, { it.printStackTrace() })

    private fun registerDisconnectedEvent(receiver: MySipBroadcastEventReceiver, presenter: SipPresenter): Disposable = receiver.disconnectedCallSubject
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(AndroidSchedulers.mainThread())
        .subscribe({ presenter.justStopCall() }, { it.printStackTrace() })

    /**
     * With a stored ID this only removes the old account; the new one is registered later, when
     * setAccountSubject emits and setAccountData runs.
     */
    private fun setAccount(context: Context) {
        val accountID = Config.getSipAccountID()
        if (accountID.isNotEmpty()) clearAccountData(context, accountID)
        else setAccountData(context)
    }

    private fun setAccountData(context: Context) {
        val accountID = SipServiceCommand.setAccount(context, sipData.initSipAccountData())
        // The ID is persisted so that later runs and onDestroy can find and remove this account.
        Config.setSipAccountID(accountID)
    }

    private fun clearAccountData(context: Context, accountID: String) {
        SipServiceCommand.removeAccount(context, accountID)
        // Clearing the stored ID makes the later isNotEmpty checks skip removal.
        Config.setSipAccountID("")
    }

    /**
     * Builds the account with TCP transport, reusing the host as the realm.
     */
    private fun SipPayload.initSipAccountData() = SipAccountData()
        .setHost(host)
        .setPort(port)
        .setTcpTransport(true)
        .setUsername(user)
        .setPassword(password)
        .setRealm(host)
        .setContactUriParams("")

    companion object
}
