/*
 * Opens a WebSocket to the video server for archive playback, sends playback commands, and
 * republishes what the server sends as RxJava events. run() encodes device, user, panel and token
 * into the URL and connects with this object as the listener. onOpen then immediately sends a play
 * command for the start time that run() stored. Text frames are JSON messages that are sorted into
 * init (frame size), ts (position) and error events. Binary frames go straight to frameByteArray,
 * and pause, resume, changeSpeed and close send further commands over the same socket.
 */
package dev.zero.decoder

import android.content.pm.ApplicationInfo

import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dev.zero.application.Config
import dev.zero.application.MyApp
import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector

import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.logging.HttpLoggingInterceptor

import okio.ByteString

/**
 * As a singleton listener it holds one socket reference at a time, and a second run() replaces it.
 * Commands sent before run() are silently skipped by the null-safe sends.
 */
object WebSocketClient : WebSocketListener() {

    private const val WS_DEFAULT_TAG = "WebSocketDefaultTag"
    private const val WS_TEXT_DATA_TAG = "WebSocket_TEXT_DATA_TAG"
    private const val WS_BYTES_DATA_TAG = "WebSocket_BYTES_DATA_TAG"
    private const val DECODER_TAG = "~~~ DECODER"

    /**
     * PublishSubject does not replay, so frames or events emitted before a subscriber attaches are
     * lost; each frame is a fresh copy of the ByteString.
     */
    val frameByteArray       = PublishSubject.create<ByteArray>()
    /**
     * Carries width first, then height.
     */
    val initAction           = PublishSubject.create<Pair<Int, Int>>()
    /**
     * Carries the server's position, converted from seconds to milliseconds.
     */
    val tsAction             = PublishSubject.create<Long>()
    val errorAction          = PublishSubject.create<String>()

    private var sourceType = SourceType.ARCHIVE
    /**
     * Held only so onOpen can pass it to playArchive; 0 selects the "now plus one minute" start.
     */
    private var archiveStartTime: Long = 0
    private var webSocket : WebSocket? = null
    /**
     * Counter for the throttled frame logging in the binary onMessage.
     */
    private var framesCount: Int = 0

    enum class SourceType {
        ARCHIVE, STREAM
    }

    /**
     * Store the playback fields before connecting, because onOpen reads archiveStartTime as soon
     * as the handshake succeeds.
     */
    fun run(
        sip: String,
        userId: String,
        panelField: String,
        sourceType: SourceType,
        archiveStartTime: Long
    ) {
        Utils.p(WS_DEFAULT_TAG, "run()")

        this.sourceType      = sourceType
        this.archiveStartTime = archiveStartTime

        // The token goes both into this encoded config and into the Authorization header below.
        val jsonConfig = JsonObject().apply {
            addProperty("device", sip)
            addProperty("user", userId)
            addProperty("panel", panelField)
            addProperty("token", Config.getToken())
            addProperty("type", "archive")
        }.toString()

        // This one flag controls the config log line, the body-level HTTP logging and the Chucker
        // inspector, so release builds get none of them.
        val isDebuggable =
            (MyApp.getInstance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

        if (isDebuggable) Utils.p(WS_DEFAULT_TAG, "params as string: $jsonConfig")

        // The Base64 text is appended directly to the stream URL with no separator added, so the
        // configured URL must end where the payload belongs.
        val encodedConfig =
            android.util.Base64.encodeToString(jsonConfig.toByteArray(), android.util.Base64.DEFAULT)

        val authorization = "Bearer ${Config.getToken()}"

        val okHttpClientBuilder = OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)

        val logger = HttpLoggingInterceptor()
        logger.level =
            if (isDebuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        okHttpClientBuilder.addInterceptor(logger)

        if (isDebuggable) {
            okHttpClientBuilder.addInterceptor(
                ChuckerInterceptor.Builder(MyApp.getInstance()).build()
            )
        }

        val request = Request.Builder()
            .url("${Config.getVideoStreamUrl()}$encodedConfig")
            .header("Authorization", authorization)
            .build()

        val client = okHttpClientBuilder.build()
        // The connection is made asynchronously, and every callback below is delivered to this
        // object.
        webSocket = client.newWebSocket(request, this)
        // Previously submitted tasks, including the connect call just queued, still run, but this
        // client refuses new calls; each run() builds a fresh client.
        client.dispatcher.executorService.shutdown()
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        Utils.p(WS_DEFAULT_TAG, "onOpen()")
        playArchive(archiveStartTime)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        Utils.p(WS_TEXT_DATA_TAG, "text MESSAGE: $text")

        // The three checks are independent and each one parses the text again. Text that is not
        // JSON makes parseString throw here, while JSON without an "action" matches nothing.
        if (isInitAction(text)) {
            val initAction = parseInitAction(text)
            LogCollector.write(DECODER_TAG, "\u041f\u0430\u043a\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445 \u0434\u043b\u044f \u0438\u043d\u0438\u0446\u0438\u0430\u043b\u0438\u0437\u0430\u0446\u0438\u0438. w: ${initAction.first} h: ${initAction.second}")
            initAction.let { this@WebSocketClient.initAction.onNext(it) }
        }

        if (isTsAction(text)) {
            val tsInStreamSoInArchive = parseTsAction(text)
            // Example: a ts of 1271314444 seconds is published as 1271314444000 ms.
            tsInStreamSoInArchive.let { this@WebSocketClient.tsAction.onNext(TimeUnit.SECONDS.toMillis(it)) }
        }

        if (isError(text)) {
            val errMessage = parseError(text)
            errMessage.let { this@WebSocketClient.errorAction.onNext(it) }
        }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        super.onMessage(webSocket, bytes)
        Utils.p(WS_BYTES_DATA_TAG, "got bytes size: ${bytes.size}")
        // Log only every ~70 frames to avoid flooding the collector
        if (framesCount > 70) {
            LogCollector.write(DECODER_TAG, "\u041f\u043e\u043b\u0443\u0447\u0435\u043d \u043f\u0430\u043a\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445. \u0420\u0430\u0437\u043c\u0435\u0440: ${bytes.size}")
            framesCount = 0
        }
        // The counter starts at 0 and is tested before it is incremented. The first log comes on
        // frame 72, and each later one comes 71 frames after the previous.
        framesCount++
        frameByteArray.onNext(bytes.toByteArray())
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        Utils.p(WS_DEFAULT_TAG, "onClosing() : $code $reason")
        // Replies to a server-initiated close with the stop command, then completes the handshake
        // with code 1000 (normal closure).
        webSocket.send("STOPSTREAM")
        webSocket.close(1000, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        LogCollector.write(DECODER_TAG, "\u0421\u043e\u043a\u0435\u0442 \u0437\u0430\u043a\u0440\u044b\u0442: $code $reason")
        Utils.p(WS_DEFAULT_TAG, "onClosed() : $code $reason")
    }

    /**
     * Failures are only logged and are not published on errorAction; the failed socket stays in
     * the webSocket field.
     */
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        LogCollector.write(DECODER_TAG, "\u0421\u043e\u043a\u0435\u0442. \u041e\u0448\u0438\u0431\u043a\u0430: ${t.message}")
        t.printStackTrace()
    }


    /**
     * Seconds are truncated. Example: 90500 ms sends startTime 90. A 0 sends the current time plus
     * 60000 ms, so playback is asked for one minute ahead.
     */
    fun playArchive(startTime: Long) {
        Utils.p(WS_DEFAULT_TAG, "playArchive() : start time: $startTime")
        val chosenTime: Long
        if (startTime == 0L) {
            chosenTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() + 60000)
        } else {
            chosenTime = TimeUnit.MILLISECONDS.toSeconds(startTime)
        }
        Utils.p(WS_DEFAULT_TAG, "playArchive() : start time: $chosenTime")
        val playArchiveJson = JsonObject().apply {
            addProperty("event", "play")
            addProperty("startTime", chosenTime)
        }.toString()
        webSocket?.send(playArchiveJson)
    }

    /**
     * The multiplier is sent as given, with no range check.
     */
    fun changeSpeed(multiplicity: Int) {
        val changeSpeedJson = JsonObject().apply {
            addProperty("event", "speed")
            addProperty("speed", multiplicity)
        }
        Utils.p(WS_DEFAULT_TAG, "changeSpeed() : $changeSpeedJson")
        webSocket?.send(changeSpeedJson.toString())
    }

    fun pause() {
        val pause = JsonObject().apply {
            addProperty("event", "pause")
        }
        Utils.p(WS_DEFAULT_TAG, "pause() : $pause")
        webSocket?.send(pause.toString())
    }

    fun resume() {
        val resume = JsonObject().apply {
            addProperty("event", "resume")
        }
        Utils.p(WS_DEFAULT_TAG, "resume() : $resume")
        webSocket?.send(resume.toString())
    }

    /**
     * The field is not cleared, so later commands reach a closed socket, whose send OkHttp rejects
     * by returning false.
     */
    fun close() {
        webSocket?.apply {
            send("STOPSTREAM")
            close(1000, "STOPSTREAM")
        }
    }

    /**
     * A JSON null or an object or array as "action" makes asString throw; isTsAction and isError
     * share this behaviour.
     */
    private fun isInitAction(message: String): Boolean{
        val jsonElement = JsonParser.parseString(message)
        if (true == jsonElement.isJsonObject) {
            val jsonObject = jsonElement.asJsonObject
            if (jsonObject.has("action")) {
                return "init" == jsonObject["action"].asString
            }
        }
        return false
    }

    private fun isTsAction(message: String): Boolean{
        val jsonElement = JsonParser.parseString(message)
        if (true == jsonElement.isJsonObject) {
            val jsonObject = jsonElement.asJsonObject
            if (jsonObject.has("action")) {
                return "ts" == jsonObject["action"].asString
            }
        }
        return false
    }

    private fun isError(message: String): Boolean{
        val jsonElement = JsonParser.parseString(message)
        if (true == jsonElement.isJsonObject) {
            val jsonObject = jsonElement.asJsonObject
            if (jsonObject.has("action")) {
                return "error" == jsonObject["action"].asString
            }
        }
        return false
    }

    //{"action" : "init", "width" : 1280, "height" : 720}
    private fun parseInitAction(message: String) : Pair<Int, Int>{
        // The default is returned when the message is not an object or lacks either dimension.
        // Example: {"action":"init","width":1280} yields 576 and 704, because height is missing.
        val resultPair = Pair(576, 704)
        val jsonElement = JsonParser.parseString(message)
        if (true == jsonElement.isJsonObject) {
            val jsonObject = jsonElement.asJsonObject

            if (jsonObject.has("width") && jsonObject.has("height")) {
                val width = jsonObject["width"].asInt
                val height = jsonObject["height"].asInt
                return resultPair.copy(first = width, second = height)
            }
        }
        return resultPair
    }

    //{"action" : "ts", "ts" : 1271314444} (TIME IN SEC)
    private fun parseTsAction(message: String) : Long{
        // A ts message without a "ts" field publishes 0, which becomes 0 ms on tsAction.
        val resultValue = 0L
        val jsonElement = JsonParser.parseString(message)
        if (true == jsonElement.isJsonObject) {
            val jsonObject = jsonElement.asJsonObject

            if (jsonObject.has("ts")) {
                return jsonObject["ts"].asLong
            }
        }
        return resultValue
    }

    //{"action":"error","message":"Not Found"}
    private fun parseError(message: String) : String{
        // An error message without a "message" field still emits an event, carrying this default.
        val resultValue = ""
        val jsonElement = JsonParser.parseString(message)
        if (true == jsonElement.isJsonObject) {
            val jsonObject = jsonElement.asJsonObject

            if (jsonObject.has("message")) {
                return jsonObject["message"].asString
            }
        }
        return resultValue
    }
}
