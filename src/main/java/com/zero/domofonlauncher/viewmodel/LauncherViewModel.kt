/*
 * Drives a launcher screen from a server long poll: a repeating RxJava chain asks the RestClient
 * for one message at a time, reads its type and action, and turns it into LiveData events for an
 * upgrade prompt, an incoming call, a 30-second playback or the end of a video. An incoming call
 * is first checked with a SipClient, and only a call reported available reaches payloadLiveData.
 * Upgrade data can also be fetched on demand through getUpgradeJson, which downloads a JSON file
 * in an AsyncTask and waits for it on an io thread. The flag isWaitMessageRunning is shared by
 * runRequest2, the chain's dispose hook and the error handler, and onDestroy disposes both
 * disposable containers.
 */
package com.zero.domofonlauncher.viewmodel

import android.app.Application
import android.os.AsyncTask
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dev.zero.application.Config
import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.network.common.RestClient
import dev.zero.application.network.models.SipPayload
import dev.zero.application.network.models.UpgradeData
import dev.zero.sippanel.client.SipClient

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import java.net.URLConnection
import java.util.Arrays
import java.util.concurrent.TimeUnit

import org.json.JSONException

/**
 * Exposes read-only LiveData views of private mutable fields, so only this class can emit events
 * to observers.
 */
class LauncherViewModel(context: Application) : AndroidViewModel(context) {

    private var isWaitMessageRunning = false

    /**
     * Subscription of the most recent polling chain, replaced on each successful runRequest2
     * start.
     */
    private var waitMessageDisposable: Disposable? = null
    /**
     * Holds only the polling chain, so clearing it in runRequest2 leaves pending call checks
     * untouched.
     */
    private var compositeDisposable = CompositeDisposable()
    /**
     * Holds the SipClient availability checks started by handleIncomingCall.
     */
    private var compositeDisposable2 = CompositeDisposable()

    private val _showMessage = MutableLiveData<String>()
    val showMessage: LiveData<String> = _showMessage

    private val _payloadLiveData = MutableLiveData<SipPayload>()
    val payloadLiveData: LiveData<SipPayload> = _payloadLiveData

    private val _requestStatusLiveData = MutableLiveData<Boolean>()
    private val requestStatusLiveData: LiveData<Boolean> = _requestStatusLiveData

    /**
     * The flag is true only for data from getUpgradeJson; upgrade messages from the poll use the
     * default false.
     */
    private val _upgradeLiveData = MutableLiveData<Pair<UpgradeData, Boolean>>() // Boolean, is it first time
    val upgradeLiveData: LiveData<Pair<UpgradeData, Boolean>> = _upgradeLiveData

    /**
     * Fired once after a 401 from the poll, after stored config has been cleared.
     */
    private val _goToLogin = MutableLiveData<Unit>()
    val goToLogin: LiveData<Unit> = _goToLogin

    /**
     * Fired for a sip message with action headsetUp.
     */
    private val _play30Seconds = MutableLiveData<Unit>()
    val play30Seconds: LiveData<Unit> = _play30Seconds

    /**
     * Fired for a sip message with action end.
     */
    private val _endVideo = MutableLiveData<Unit>()
    val endVideo: LiveData<Unit> = _endVideo

    /**
     * Nullable only because init tries several ways to obtain it; later code dereferences it with
     * !!.
     */
    private var restClient: RestClient? = null

    init {
        Log.d("LauncherViewModel", "init block");
        // Tries the shared instance for the current SIP setting first, then the argumentless
        // instance, then a new one; each step runs only if the previous one gave null.
        restClient = RestClient.getInstance(Utils.isSipEnabled(getApplication()))

        if (restClient == null)
            restClient = RestClient.getInstance()

        if (restClient == null) {
            restClient = RestClient(Utils.isSipEnabled(getApplication()))
        }

        if (restClient == null) {
            Log.d("LauncherViewModel", "RestClient not initialized #")
        } else {
            Log.d("LauncherViewModel", "RestClient initialized #")
        }
    }

    /**
     * Setting true from outside makes runRequest2 return early without disposing a running chain.
     */
    fun setWaitMessageRunning(isWaitMessageRunning: Boolean) {
        this.isWaitMessageRunning = isWaitMessageRunning
    }

    /**
     * Starts one long-poll chain whose single message is handled by handleWaitMessageData on the
     * main thread.
     */
    fun runRequest2() {
        Utils.p(TAG, "try call runRequest2()");

        // Stops a second polling chain from starting while one is active. The flag is cleared on
        // dispose, on error and in onDestroy().
        if (isWaitMessageRunning) return

        // Drops the previous chain so it cannot deliver alongside the new one.
        compositeDisposable.clear()
        // Clearing runs the dispose hook, which may already have started a new chain.
        if (isWaitMessageRunning) return

        // Ticks at 0 s, 31 s, 62 s and so on; flatMap merges the waitMessage results, so if one
        // request outlasts 31 s a reply from a later tick can be the one take(1) keeps.
        waitMessageDisposable = Observable.interval(0, 31, TimeUnit.SECONDS)
                .flatMap { _ ->
                    Utils.p(TAG, "call waitMessage()");
                    // The !! relies on init having assigned restClient.
                    restClient!!.waitMessage()
                }
                .doOnError(this@LauncherViewModel::handleWaitMessageError)
                .doOnSubscribe {
                    Utils.p(TAG, "onSubscribe()");
                }
                .doOnTerminate {
                    Utils.p(TAG, "onTerminate()");
                }
                // take(1) disposes the chain after the first message, so polling starts again here
                .doOnDispose {
                    Utils.p(TAG, "onDispose()");
                    // Reset before calling runRequest2 so its first guard lets the new chain
                    // start.
                    isWaitMessageRunning = false
                    runRequest2()
                }
                .retry()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(1)
                .subscribe(this@LauncherViewModel::handleWaitMessageData, this@LauncherViewModel::handleWaitMessageError)

        // Stored so the next runRequest2 or onDestroy can dispose it.
        compositeDisposable.add(waitMessageDisposable!!)
        isWaitMessageRunning = true
    }

    /**
     * Needs string fields type and action and an object field payload; a message missing any of
     * them is logged and dropped, and the dispose hook still starts the next poll.
     */
    private fun handleWaitMessageData(json: JsonObject?) {
        Utils.p(TAG, json);

        if (!json!!.has("type") || !json.has("action") || !json.has("payload")) {
            Utils.p(TAG, "Payload field not exist");
            return
        }

        // asString and asJsonObject throw if a field has a different JSON type.
        val type = json.get("type").asString
        val action = json.get("action").asString
        val payload = json.get("payload").asJsonObject

        // For example type sip with action login maps to TYPE_INCOMING_CALL; any unknown pair
        // gives -1 and falls to else.
        when (checkType(type, action)) {
            TYPE_APP_UPDATE -> {
                handleUpgradePayload(payload)

                LogCollector.write("~~~ INCOMING_CALL", "wait-message выполнен: $json");
            }
            TYPE_INCOMING_CALL -> {
                handleIncomingCall(payload)

                LogCollector.write("~~~ INCOMING_CALL", "wait-message выполнен: $json");
            }
            TYPE_KEEP_ALIVE -> {
                // Nothing to do: as after every message, take(1)'s dispose hook starts the next poll.
                Utils.p(TAG, "TYPE_KEEP_ALIVE action");
            }
            TYPE_HEADSET_UP -> {
                LogCollector.write("~~~ INCOMING_CALL", "wait-message выполнен: $json");

                // Setting value directly works here because observeOn delivers this handler on the
                // main thread.
                _play30Seconds.value = (Unit)
            }

            TYPE_END -> {
                LogCollector.write("~~~ INCOMING_CALL", "wait-message выполнен: $json");

                _endVideo.value = (Unit)
            }
            TYPE_FILE_DOWNLOAD -> {

            }
            else -> {
                LogCollector.write("~~~ INCOMING_CALL", "unsupported wait-message type # type $type # action: $action");
            }

        }

    }

    /**
     * A 401 clears stored config, disposes everything through onDestroy and signals goToLogin; any
     * other error starts a new chain. Anything thrown inside is swallowed.
     */
    private fun handleWaitMessageError(e: Throwable) {
        try {
            // Cleared first so the runRequest2 call below is not blocked by its guard.
            isWaitMessageRunning = false

            if (restClient!!.is401ErrorCode(e)) {
                Utils.p(TAG, "401 error code $e");

                Config.clearAll(getApplication<Application>())
                onDestroy()
                // postValue because this can run off the main thread: doOnError sits before
                // observeOn in the chain.
                _goToLogin.postValue(Unit)
            } else {
                runRequest2()
            }

        } catch (ignore: Throwable) {
        }
    }

    /**
     * Matches exact, case-sensitive strings; every pair not listed returns -1.
     */
    private fun checkType(type: String, action: String): Int {
        return if ("app" == type && "upgrade" == action)
            TYPE_APP_UPDATE
        else if ("sip" == type && "login" == action)
            TYPE_INCOMING_CALL
        else if ("empty" == type && "keepalive" == action)
            TYPE_KEEP_ALIVE
        else if ("sip" == type && "headsetUp" == action)
            TYPE_HEADSET_UP
        else if ("sip" == type && "end" == action)
            TYPE_END
        else if("file" == type && "download" == action)
            TYPE_FILE_DOWNLOAD
        else -1
    }

    /**
     * Parses the payload, asks a SipClient built from its socketUri whether the call for that room
     * and user is available, and posts the payload only when the response's first component is
     * true.
     */
    private fun handleIncomingCall(json: JsonObject) {
        Utils.p("LauncherActivityCall", "handleIncomingCall()");

        val data = Gson().fromJson(json, SipPayload::class.java)
        val host = data.socketUri
        val sipClient = SipClient(host)
        val call = sipClient.isCallAvailable(data.room, data.user)

        // No schedulers are set, so callbacks run on whatever thread the call emits on; postValue
        // accepts any thread.
        compositeDisposable2.add(call
                .subscribe({ response ->
                    val success = response.component1()
                    Utils.p("LauncherActivityCall", "isCallAvailable() # success: $success #")

                    LogCollector.write("~~~ INCOMING_CALL", "call/has/{" + data.room + "}/{" + data.user + "} выполнен с результатом: " + success)

                    if (success) {
                        _payloadLiveData.postValue(data)
                    }
                }) { error ->
                    Utils.e("LauncherActivityCall", "error: " + Arrays.toString(error.stackTrace))
                    LogCollector.write("~~~ INCOMING_CALL", "call/has/{" + data.room + "}/{" + data.user + "} прерван. Ошибка: " + Arrays.toString(error.stackTrace));
                    error.printStackTrace()
                    LogCollector.write("~~~ INCOMING_CALL", "call/has/{" + data.room + "}/{" + data.user + "} прерван. \nMESSAGE: " + error.message + " \nCAUSE: " + LogCollector.buildStackTraceString(error.stackTrace));
                })
    }

    /**
     * Parses the payload into UpgradeData and publishes it paired with isFirstTime.
     */
    private fun handleUpgradePayload(json: JsonObject?, isFirstTime: Boolean = false) {
        Utils.p(TAG, "handleUpgradePayload() $json");

        val data = Gson().fromJson<UpgradeData>(json, UpgradeData::class.java)

        // Setting value needs the main thread. The polling chain and getUpgradeJson() both get there
        // through observeOn.
        _upgradeLiveData.value = Pair(data, isFirstTime)
        Utils.p(TAG, "handleUpgradePayload() END")
    }

    /**
     * A disposed CompositeDisposable also disposes anything added later, so after this call
     * neither polling nor call checks can keep running from this instance.
     */
    fun onDestroy() {
        compositeDisposable.dispose()
        compositeDisposable2.dispose()
        isWaitMessageRunning = false
    }

    /**
     * Publishes the downloaded upgrade description with isFirstTime true, or shows a message if it
     * cannot be read.
     */
    fun getUpgradeJson() {
        // A fresh task on each call, since an AsyncTask can be executed only once.
        val upgradeJsonTask = UpgradeJsonTask()

        // get() blocks an io thread until the download and parse in doInBackground finish.
        val task = upgradeJsonTask.execute()

        Log.d("LauncherViewModel", "dsf jf lsf  sdfe lfu sfj df jsdlf ");

        // An error means the download or the JSON parse failed, since doInBackground returns null
        // on any exception and a null result ends the chain with an error.
        // Not kept in compositeDisposable2: a 401 from the long poll disposes that for good, and the
        // check must still answer.
        Observable.fromCallable { task.get() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ json ->
                    handleUpgradePayload(json, true)
                }) { _ ->
                    _showMessage.value = "Данные об обновлении не доступны."
                }
    }

    /**
     * The result is read through get() in getUpgradeJson; onPostExecute only logs it.
     */
    class UpgradeJsonTask : AsyncTask<Void, Void, JsonObject>() {
        override fun onPostExecute(result: JsonObject?) {
            if (result != null) {
                try {
                    Log.e("App", "Success: $result")
                } catch (e: JSONException) {
                    Log.e("App", "Failure", e)
                }

            }
        }

        /**
         * Reads the whole response line by line into one string, dropping line breaks, then parses
         * it as a JSON object; any exception is logged and null is returned.
         */
        protected override fun doInBackground(vararg params: Void): JsonObject? {
            var result: JsonObject? = null

            var connection: URLConnection
            var reader: BufferedReader? = null

            try {
                // The path is appended directly to the base URL, so that value has to end with a
                // slash.
                val url = URL(Config.getUpdatesBaseUrl() + "statics/app/app.json")
                connection = url.openConnection()
                reader = BufferedReader(InputStreamReader(connection.getInputStream()))
                val buffer = StringBuffer()

                var s = reader.readLine()
                while (s != null) {
                    buffer.append(s)
                    s = reader.readLine()
                }


                // asJsonObject throws for a top-level array or primitive, which lands in the catch
                // and leaves result null.
                result = JsonParser.parseString(buffer.toString()).asJsonObject
                Utils.p(TAG, "json: $result")
            } catch (e: Exception) {
                Log.e("App", "yourDataTask", e)
            } finally {
                // reader stays null if opening the URL or stream failed, so only an opened reader
                // is closed.
                if (reader != null) {
                    try {
                        reader.close()
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                    }

                }
            }
            return result
        }
    }

    /**
     * The TYPE_ codes are compared only with checkType results inside this class.
     */
    companion object {
        private const val TAG = "LauncherViewModel"

        private const val TYPE_APP_UPDATE = 0
        private const val TYPE_INCOMING_CALL = 1
        private const val TYPE_KEEP_ALIVE = 2
        private const val TYPE_HEADSET_UP = 3
        private const val TYPE_END = 4
        private const val TYPE_FILE_DOWNLOAD = 5
    }
}
