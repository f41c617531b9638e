package com.zero.domofonlauncher.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zero.domofonlauncher.viewmodel.LauncherViewModel
import dev.zero.application.Config
import dev.zero.application.network.models.SipPayload
import dev.zero.application.setOrientation
import dev.zero.sippanel.CallStateModel
import dev.zero.sippanel.ui.CallActivity

open class BaseLongPoolActivity : AppCompatActivity(), CallStateModel.OnCallStateListener {
    private var isShowNotification: Boolean = false

    /**
     * The long poll (users/wait-message) of the launcher screens: an incoming call opens
     * CallActivity, and the call's later events reach it as LONG_POOL_ACTION broadcasts. Observed
     * for as long as the screen lives, so the events come while CallActivity covers it.
     */
    private val longPoolModel: LauncherViewModel by viewModels()
    private val callObserver = Observer<SipPayload> {
        startActivity(Intent(this, CallActivity::class.java).putExtra("SIP_PAYLOAD_KEY", it))
    }
    private val play30SecondsObserver = Observer<Unit> { sendLongPoolAction("play30seconds") }
    private val endVideoObserver = Observer<Unit> { sendLongPoolAction("end") }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate() in ${this.javaClass.simpleName}")

        // Orientation is requested before super.onCreate, so the configured launcher rotation is
        // set before base initialisation.
        setOrientation(Config.getLauncherRotationAngle())
        super.onCreate(savedInstanceState)
        longPoolModel.payloadLiveData.observeForever(callObserver)
        longPoolModel.play30Seconds.observeForever(play30SecondsObserver)
        longPoolModel.endVideo.observeForever(endVideoObserver)
    }

    override fun onResume() {
        Log.d(TAG, "onResume() in ${this.javaClass.simpleName}")
        super.onResume()
        // This activity becomes the call-state listener on resume. onStop and onDestroy clear it
        // only while it is still this one, as the next screen's onResume runs before them.
        CallStateModel.setListener(this)
        longPoolModel.runRequest2()
    }

    override fun onPause() {
        Log.d(TAG, "onPause() in ${this.javaClass.simpleName}")
        super.onPause()
    }

    override fun onStop() {
        Log.d(TAG, "onStop() in ${this.javaClass.simpleName}")
        super.onStop()
        if (CallStateModel.listener === this) CallStateModel.setListener(null)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy() in ${this.javaClass.simpleName}")
        super.onDestroy()
        if (CallStateModel.listener === this) CallStateModel.setListener(null)
        longPoolModel.payloadLiveData.removeObserver(callObserver)
        longPoolModel.play30Seconds.removeObserver(play30SecondsObserver)
        longPoolModel.endVideo.removeObserver(endVideoObserver)
        if (isFinishing) longPoolModel.onDestroy()
    }

    private fun sendLongPoolAction(action: String) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("LONG_POOL_ACTION").putExtra("long_pool_action", action))
    }

    /**
     * Only logs by default; subclasses override this to react to call changes.
     */
    override fun callStateChanged() {
        Log.d(TAG, "callStateChanged() in ${this.javaClass.simpleName}")
    }

    fun isShowNotification(isShowNotification: Boolean) {
        this.isShowNotification = isShowNotification
    }

    companion object {
        private const val TAG = "BaseLongPoolActivity"
    }
}
