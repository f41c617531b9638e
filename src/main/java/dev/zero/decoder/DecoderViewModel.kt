/*
 * Drives a camera's video stream: a REST call raises the camera, then listeners are attached to
 * the shared WebSocketClient and the socket is started. Incoming frames go into a locked FIFO
 * queue that the decoder drains through getFrames. Until a frame holding an SPS unit arrives,
 * frames are dropped; that first frame is trimmed to begin at the SPS, and every later frame
 * passes whole. Errors, init pairs and timestamps from the socket are posted to LiveData, and
 * onDestroy closes the socket and drops all subscriptions.
 */
package dev.zero.decoder

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dev.zero.application.Utils
import dev.zero.application.network.common.RestClient
import dev.zero.application.network.models.DateRange

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.util.LinkedList

import retrofit2.HttpException

class DecoderViewModel : ViewModel() {

    /**
     * Becomes true once a frame containing an SPS unit has been found; from then on every incoming
     * frame is queued unchanged. Nothing in this class sets it back to false.
     */
    private var isIDRFrame = false

    private val restClient = RestClient.getInstance(false)
    private val compositeDisposable = CompositeDisposable()

    /**
     * Refers to the shared WebSocketClient object that carries both the video data and the
     * playback commands.
     */
    private var webSocket = WebSocketClient

    val camRaised = MutableLiveData<Boolean>()
    private val streamFinished = MutableLiveData<Boolean>()
    val isShowProgress = MutableLiveData<Boolean>()
    val initPair = MutableLiveData<Pair<Int, Int>>()
    private val syncTimestamp = MutableLiveData<Long>()
    private val errorMessage = MutableLiveData<String>()
    val showErrorMessage = MutableLiveData<String>()
    val archiveRangeList = MutableLiveData<List<DateRange>>()

    private var out = ByteArrayOutputStream()
    /**
     * Frames waiting for the decoder, oldest first. It is filled on an io thread in listenFrames
     * and drained in getFrames, so each access locks on the list itself.
     */
    private var queue: LinkedList<ByteArray> = LinkedList<ByteArray>()

    // playback
    private var playbackSpeed = 1000

    companion object {}

    init {
        Utils.p("init DecoderViewModel()")
    }

    fun changeSpeed(speed: Int) {
        webSocket.changeSpeed(speed)
        // Kept as ten times the argument, so a speed of 100 gives 1000, the starting value.
        playbackSpeed = speed * 10
    }

    fun pause() {
        webSocket.pause()
    }

    fun resume() {
        webSocket.resume()
    }

    fun camRaiseMotion(contractId: String, sip: String, deviceId: String, panelField: String, userId :String) {
        // шлём запрос на включение камеры, при успехе подключаем видеопоток
        val requestBody = JsonObject()
        // Only the contract, device and panel go to the REST call. sip, userId and panelField are
        // kept for opening the stream once the camera is up.
        requestBody.addProperty("id", contractId)
        requestBody.addProperty("deviceId", deviceId)
        requestBody.addProperty("panel", panelField)

        compositeDisposable.add(
            restClient.camRaiseMotion(requestBody).subscribe({
                Utils.p("DecoderViewModel", "cam raised success!")
                camRaised.value = true
                listenVideoStream(sip, userId, panelField)
            }, { throwable ->
                Utils.p("DecoderViewModel", "throwable ${throwable.message}")
                Utils.p("DecoderViewModel", "throwable ${throwable.cause}")
                Utils.p("DecoderViewModel", "throwable ${throwable.localizedMessage}")
                // Failures that are not HTTP errors are only logged and leave camRaised untouched.
                if (throwable is HttpException) {
                    Utils.p("DecoderViewModel", "code: ${throwable.code()}")
                    when (throwable.code()) {
                        204 -> {
                            // устройство включено, запускаем видеоканал
                            camRaised.value = true
                            listenVideoStream(sip, userId, panelField)
                        }
                        500 -> {
                            // For a 500, the message field of a JSON error body is shown to the
                            // user. An unreadable body, or one without message, shows nothing and
                            // leaves camRaised as it was.
                            val response = throwable.response()
                            val errorBody = response?.errorBody()?.string()
                            val jsonObject = try {
                                JsonParser.parseString(errorBody) as? JsonObject
                            } catch (e: Exception) {
                                null
                            }
                            if (jsonObject != null && jsonObject.has("message")) {
                                showErrorMessage.value = jsonObject["message"].asString
                            }
                        }
                        else -> {
                            // Any other status marks the camera as not raised.
                            camRaised.value = false
                        }
                    }
                }
            })
        )
    }

    /** Fills archiveRangeList with the recorded ranges (seconds) of a panel between sd and ed (seconds). */
    fun getVideoArchiveRange(contractId: String, deviceId: String, panelField: String, sd: Long, ed: Long) {
        // Both bounds are sent as decimal strings. On failure only the stack trace is printed, and
        // archiveRangeList keeps its old value.
        compositeDisposable.add(
            restClient.getVideoArchiveRange(contractId, deviceId, panelField, sd.toString(), ed.toString())
                .subscribe({ archiveRangeList.value = it }, { it.printStackTrace() })
        )
    }

    fun onDestroy() {
        // This must be called by the owner, as it is not tied to onCleared. The socket is closed
        // before the subscriptions are dropped.
        webSocket.close()
        compositeDisposable.clear()
    }

    fun getFrames(): ByteArray {
        // Never blocks: with nothing queued it returns an empty array, so a caller polling here
        // must treat size 0 as no frame yet. Otherwise the oldest frame is removed and returned.
        synchronized(queue) {
            return if (queue.isNullOrEmpty()) {
                byteArrayOf()
            } else {
                Utils.p("DecoderViewModel", "GETTING FRAMES...")
                queue.poll()!!
            }
        }
    }

    fun listenVideoStream(
        sip: String, userId: String, panelField: String,
        sourceType: WebSocketClient.SourceType = WebSocketClient.SourceType.STREAM, timestamp: Long = 0L
    ) {
        // All four listeners are subscribed before run starts the socket, so its first events
        // already have subscribers. sourceType and timestamp pass through to run, defaulting to
        // STREAM and 0.
        listenErrorAction()
        listenInitAction()
        listenTsAction()
        listenFrames()
        webSocket.run(sip, userId, panelField, sourceType, timestamp)
    }

    private fun listenFrames() {
        compositeDisposable.add(
            webSocket.frameByteArray
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ frameMessage ->
                    if (isIDRFrame) {
                        Utils.p("DecoderViewModel", "WRITE USUAL FRAME")
                        synchronized(queue) {
                            queue.add(frameMessage)
                        }
                    } else {
                        val result = analyzeFrames(frameMessage)
                        if (result != null) {
                            Utils.p("DecoderViewModel", "WRITE IDR FRAME")
                            synchronized(queue) {
                                queue.add(result)
                            }
                        }
                    }
                },{
                    it.printStackTrace()
                    Utils.e("SPS_FRAME_TAG", "error: ${it.stackTrace}")
                })
        )
    }

    private fun listenInitAction() {
        Utils.p("DecoderViewModel", "listenInitAction()")
        compositeDisposable.add(
            webSocket.initAction
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ pair ->
                    initPair.postValue(pair)
                },{
                    it.printStackTrace()
                })
        )
    }
    private fun listenTsAction() {
        compositeDisposable.add(
            webSocket.tsAction
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ longTimestamp ->
                    syncTimestamp.postValue(longTimestamp)
                },{
                    it.printStackTrace()
                })
        )
    }
    private fun listenErrorAction() {
        compositeDisposable.add(
            webSocket.errorAction
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ errMessage ->
                    errorMessage.postValue(errMessage)
                    showErrorMessage.postValue(errMessage)
                },{
                    it.printStackTrace()
                })
        )
    }

    // ищет SPS-кадр (start code 00 00 00 01, тип NAL 7) и возвращает данные начиная с него
    private fun analyzeFrames(bytes: ByteArray) : ByteArray? {
        Utils.e("SPS_FRAME_TAG", "anal")
        // Five bytes are the least that can hold a four-byte start code and a NAL header.
        if (bytes.size <= 4) {
            Utils.e("SPS_FRAME_TAG", "bytes size < 4 ")
            return null
        }

        val outTemp = ByteArrayOutputStream()
        var findIndex = 0
        for ((index, byte) in bytes.withIndex()) {
            // Stopping here keeps bytes[index + 4], the NAL header, inside the array; with 5 bytes
            // only index 0 is checked.
            if (index + 4 >= bytes.size) break
            if (byte == 0x00.toByte() &&
                bytes[index + 1] == 0x00.toByte() &&
                bytes[index + 2] == 0x00.toByte() &&
                bytes[index + 3] == 0x01.toByte()) {
                        // The low five bits of the header are the NAL type, and 7 is SPS. For AA
                        // 00 00 00 01 67 ..., index 1 matches, 0x67 and 0x1f is 7, and data from
                        // index 1 on is returned.
                        if ((bytes[index + 4].toInt() and 0x1f) == 0x07) {
                            Utils.e("SPS_FRAME_TAG", "SPS frame founded! index: $index")
                            isIDRFrame = true
                            findIndex = index
                            break
                    }
            } else if (byte == 0x00.toByte() &&
                bytes[index + 1] == 0x00.toByte() &&
                bytes[index + 2] == 0x01.toByte()) {
                Utils.e("SPS_FRAME_TAG", "2")
            }
        }

        // The flag can only have been set by this call, since listenFrames calls here only while
        // it is false.
        return if (isIDRFrame) {
            outTemp.write(bytes, findIndex, bytes.size - findIndex)
            outTemp.toByteArray()
        } else {
            null
        }
    }



}
