/*
 * Listens to SIP service broadcasts, logs each one through LogCollector and Utils.p, and
 * republishes some of them on RxJava PublishSubjects. A successful registration emits the account
 * ID once, and a failed registration or a disconnected call signals disconnectedCallSubject. A
 * call entering the calling state emits its ID, and a stopped stack signals setAccountSubject. A
 * PublishSubject only delivers to observers that are already subscribed, so consumers must
 * subscribe before the service sends events.
 */
package dev.zero.sippanel

import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector
import io.reactivex.subjects.PublishSubject
import net.gotev.sipservice.BroadcastEventReceiver
import org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_CALLING
import org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
import org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_CONNECTING
import org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED
import org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_EARLY
import org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_INCOMING
import org.pjsip.pjsua2.pjsip_inv_state.PJSIP_INV_STATE_NULL
import org.pjsip.pjsua2.pjsip_status_code.PJSIP_SC_OK

class MySipBroadcastEventReceiver : BroadcastEventReceiver() {

    companion object {
        private const val TAG = "BroadcastEventReceiver"
    }

    /**
     * Emits the account ID of the first successful registration and then completes. After that,
     * later onNext calls are dropped and new subscribers get only the completion.
     */
    val makeCallSubject: PublishSubject<String> = PublishSubject.create()
    val setAccountSubject: PublishSubject<Unit> = PublishSubject.create()
    val callIDSubject: PublishSubject<Int> = PublishSubject.create()
    /**
     * Signalled both by a registration with any code other than PJSIP_SC_OK and by a call reaching
     * the disconnected state, so subscribers cannot tell these two cases apart.
     */
    val disconnectedCallSubject: PublishSubject<Unit> = PublishSubject.create()

    override fun onRegistration(accountID: String?, registrationStateCode: Int) {
        super.onRegistration(accountID, registrationStateCode)
        LogCollector.write("~~~ INCOMING_CALL", "accountID: $accountID # registration state code: $registrationStateCode")
        Utils.p(TAG,"# accountID: $accountID # registration state code: $registrationStateCode")
        when (registrationStateCode) {
            PJSIP_SC_OK -> {  // действия при удачном подключении
                Utils.p(TAG, "PJSIP_SC_OK")
                accountID?.let {
                    Utils.p(TAG, "makeCallSubject.onNext(it)")
                    makeCallSubject.onNext(it)
                    // Because the subject is completed here, a later successful registration is
                    // not delivered on it.
                    makeCallSubject.onComplete()
                }
            }
            else -> {
                disconnectedCallSubject.onNext(Unit)
            }
        }
    }

    override fun onCallState(accountID: String?, callID: Int, callStateCode: Int, callStatusCode: Int, statusText: Long, recOn: Boolean, muted: Boolean, speakOn: Boolean) {
        super.onCallState(accountID, callID, callStateCode, callStatusCode, statusText, recOn, muted, speakOn)
        val message = StringBuilder().apply {
            append("callStatusCode: $callStatusCode # callStateCode: $callStateCode # callStateCodeName: ")
            when (callStateCode) {
                PJSIP_INV_STATE_NULL -> append("PJSIP_INV_STATE_NULL")
                PJSIP_INV_STATE_CALLING -> {
                    append("PJSIP_INV_STATE_CALLING")
                    // Only the calling state publishes the call ID; the other states are just
                    // logged, except disconnection.
                    callIDSubject.onNext(callID)
                }
                PJSIP_INV_STATE_INCOMING -> append("PJSIP_INV_STATE_INCOMING")
                PJSIP_INV_STATE_EARLY -> append("PJSIP_INV_STATE_EARLY")
                PJSIP_INV_STATE_CONNECTING -> append("PJSIP_INV_STATE_CONNECTING")
                PJSIP_INV_STATE_CONFIRMED -> append("PJSIP_INV_STATE_CONFIRMED")
                PJSIP_INV_STATE_DISCONNECTED -> {
                    append("PJSIP_INV_STATE_DISCONNECTED")
                    disconnectedCallSubject.onNext(Unit)
                }
            }
        }
        Utils.p(TAG, message)
        LogCollector.write("~~~ INCOMING_CALL", message.toString())
    }

    override fun onStackStatus(started: Boolean) {
        super.onStackStatus(started)
        LogCollector.write("~~~ INCOMING_CALL", "Stack status: $started")
        Utils.p(TAG, "onStackStatus: $started")
        if (!started) {
            // A stopped stack asks subscribers to set the account up again; a started one emits
            // nothing.
            setAccountSubject.onNext(Unit)
        }
    }
}
