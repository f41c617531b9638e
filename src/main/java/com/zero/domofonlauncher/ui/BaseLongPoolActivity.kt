package com.zero.domofonlauncher.ui

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import dev.zero.application.Config
import dev.zero.application.setOrientation
import dev.zero.sippanel.CallStateModel

open class BaseLongPoolActivity : AppCompatActivity(), CallStateModel.OnCallStateListener {
    private var isShowNotification: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate() in ${this.javaClass.simpleName}")

        // Orientation is requested before super.onCreate, so the configured launcher rotation is
        // set before base initialisation.
        setOrientation(Config.getLauncherRotationAngle())
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        Log.d(TAG, "onResume() in ${this.javaClass.simpleName}")
        super.onResume()
        // This activity becomes the call-state listener on resume, and the listener is cleared
        // again in onStop and onDestroy.
        CallStateModel.setListener(this)
    }

    override fun onPause() {
        Log.d(TAG, "onPause() in ${this.javaClass.simpleName}")
        super.onPause()
    }

    override fun onStop() {
        Log.d(TAG, "onStop() in ${this.javaClass.simpleName}")
        super.onStop()
        CallStateModel.setListener(null)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy() in ${this.javaClass.simpleName}")
        super.onDestroy()
        CallStateModel.setListener(null)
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
