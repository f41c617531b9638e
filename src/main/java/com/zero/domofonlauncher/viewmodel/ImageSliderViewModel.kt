/*
 * Runs a photo slideshow fed from a Yandex Disk folder named after the contract number, and signs
 * the device in to that disk. Sign-in goes through the Yandex auth SDK; the token is saved in
 * Config, and the root folder and its New subfolder are then created. Folder listings are fetched
 * 20 files at a time into LiveData, using offsetSum as the shared paging cursor. The next page is
 * cached as JSON in prefs and its images are warmed in Glide's cache, so a later start can show
 * them before any network call. Three main-looper Handlers repeat work: a 30 s retry of the main
 * fetch, a 60 s poll of New, and a 15 min beep while New holds files. Every Rx subscription joins
 * one CompositeDisposable, and results and errors are reported through viewModelState.
 */
package com.zero.domofonlauncher.viewmodel

import android.app.Application
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

import androidx.activity.result.ActivityResult
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.squareup.okhttp.OkHttpClient
import com.yandex.authsdk.YandexAuthException
import com.yandex.authsdk.YandexAuthLoginOptions
import com.yandex.authsdk.YandexAuthOptions
import com.yandex.authsdk.YandexAuthSdk
import com.yandex.authsdk.internal.strategy.LoginType
import com.yandex.disk.rest.Credentials
import com.yandex.disk.rest.OkHttpClientFactory
import com.yandex.disk.rest.ResourcesArgs
import com.yandex.disk.rest.exceptions.http.HttpCodeException
import com.yandex.disk.rest.exceptions.http.UnauthorizedException
import com.zero.domofonlauncher.photoslider.RestClientRX
import com.zero.domofonlauncher.photoslider.data.Items
import com.zero.domofonlauncher.photoslider.data.getImageUrl

import dev.zero.application.Config
import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.network.common.RestClient
import dev.zero.application.opendoor.SingleLiveEvent
import dev.zero.application.playNewPhotosAudio

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Each disk call builds fresh clients from Config first, runs blocking SDK calls on an Rx
 * scheduler and handles the result on the main thread.
 */
class ImageSliderViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Backend client, used here only by saveEmail to register the Yandex token.
     */
    private val restClient = RestClient.getInstance(true)
    /**
     * After clearDisposable has called dispose(), RxJava's CompositeDisposable disposes any
     * subscription added later at once, so calls made after that point never deliver results.
     */
    private var disposable = CompositeDisposable()

    private val context: Application = application

    /**
     * Set in init; getAuthIntent and handleAuthResult dereference it with !!.
     */
    private var yandexAuthSdk: YandexAuthSdk? = null
    /**
     * Both disk clients are null until initCredentials runs, and every method that uses them calls
     * initCredentials first.
     */
    private var yandexRestClient: com.yandex.disk.rest.RestClient? = null
    private var yandexRestClientRX: RestClientRX? = null

    /**
     * Read once at construction, so a contract number changed later is not seen by this instance.
     */
    val path = "${Config.getContractNumber()}"
    private val pathNewFolder = "${Config.getContractNumber()}/New"
    /**
     * Paging cursor into the main folder: getResourcesFromNetwork adds 20 after each non-empty
     * page, getResourcesFromPrefs adds 20 after restoring a cached page, and reaching the end
     * resets it to 0.
     */
    var offsetSum = 0
        private set

    // LiveData основного списка фото
    private val _items = MutableLiveData<ArrayList<Items>>()
    /**
     * Receives each non-empty page from getResourcesFromNetwork.
     */
    val items: LiveData<ArrayList<Items>> = _items

    // LiveData для preview images
    private val _previewItems = MutableLiveData<ArrayList<Items>>()
    /**
     * Fed from the prefs cache (private or public) or from the public listing fetched over the
     * network.
     */
    val previewItems: LiveData<ArrayList<Items>> = _previewItems

    // LiveData для New папки в YaDisk
    private val _newItems = MutableLiveData<ArrayList<Items>>()
    /**
     * Set only from the prefs cache, and only when that cache holds at least one item.
     */
    val newItems: LiveData<ArrayList<Items>> = _newItems

    /**
     * One-shot UI events. Main-thread callbacks set value directly, while displayError and the
     * state posts use postValue, which also works from the io thread.
     */
    var viewModelState = SingleLiveEvent<ViewModelState>()
        private set

    // таймер повторной загрузки фото из облака
    private val handler = Handler(Looper.getMainLooper())
    // интервал между повторными загрузками
    private var handlerDelay = 30000L
    /**
     * While true, getResourcesFromNetwork holds back EmptyFolder for an empty first page, because
     * the retry timer will ask again.
     */
    private var isHandlerRunning = false

    // Handler для проверки новых фото
    private val checkNewFolderHandler = Handler(Looper.getMainLooper())
    /**
     * Poll period of the New folder, in milliseconds.
     */
    private var checkNewFolderHandlerDelay = 60000L     // 1min = 60000L
    private var isCheckNewFolderHandlerRunning = false

    private val playBeepHandler = Handler(Looper.getMainLooper())
    private var playBeepHandlerDelay = 900000L         // 15min = 900000L
    /**
     * Lets getResourcesFromNetwork avoid starting a second beep loop while one is queued.
     */
    private var isPlayBeepRunning = false

    /**
     * The runnables are kept so that the cancel methods can remove exactly the callbacks that were
     * posted.
     */
    private var runnable: Runnable? = null
    private var checkNewFolderRunnable: Runnable? = null
    private var playBeepRunnable: Runnable? = null

    // ----------------------------------------------------------------------
    // ViewModel STATES
    // ----------------------------------------------------------------------

    open class ViewModelState
    /**
     * Carries a throwable or fixed message text, emitted only when that text is non-null.
     */
    open class DisplayError(val message: String) : ViewModelState()
    open class AuthSuccess : ViewModelState()
    open class AuthError : ViewModelState()
    open class FolderCreated : ViewModelState()
    open class FolderExist : ViewModelState()
    /**
     * True when the diskInfo call succeeded with the current token, false on any failure.
     */
    open class YaDiskStatus(val status: Boolean) : ViewModelState()
    open class EmptyFolder : ViewModelState()
    /**
     * count is the number of files, not directories, found in New at the last poll.
     */
    open class NewFolderNotEmpty(val count: Int) : ViewModelState()
    open class NewFolderCleared : ViewModelState()
    /**
     * Posted when paging goes past the last file, just before the listing restarts from offset 0.
     */
    open class NoMoreFiles : ViewModelState()

    /**
     * Null messages are dropped, so exceptions without a message raise no DisplayError.
     */
    private fun displayError(errorMsg: String?) {
        if (errorMsg != null) {
            viewModelState.postValue(DisplayError(errorMsg))
        }
    }



    /**
     * The auth SDK is built at construction because getAuthIntent and handleAuthResult need it
     * without any earlier setup call.
     */
    init {
        initYandexAuthSDK()
    }

    // ----------------------------------------------------------------------
    // Logic
    // ----------------------------------------------------------------------

    override fun onCleared() {
        // The three timers are stopped before the subscriptions are disposed, so no queued
        // runnable can start a new request afterwards.
        super.onCleared()
        Utils.p("ImageSliderActivity_TAG", "onCleared() ###")
        cancelPlayBeepTimer()
        cancelCheckNewFolderTimer()
        cancelTimer()
        clearDisposable()
    }

    /**
     * Unlike clear(), dispose() leaves the container unusable, so this should only run when the
     * ViewModel is finished with.
     */
    fun clearDisposable() {
        disposable.dispose()
    }

    private fun initYandexAuthSDK() {
        val options = YandexAuthOptions(context, true, 0)
        // Uses the application context, so the SDK does not hold an activity.
        yandexAuthSdk = YandexAuthSdk(context, options)
    }

    /**
     * Rebuilt on every call, so a token saved since the last call is picked up. Only the blocking
     * client is given the base URL from Config.
     */
    private fun initCredentials() {
        val credentials = Credentials("", Config.getYandexOAuthToken())
        val httpClient: OkHttpClient = OkHttpClientFactory.makeClient()
        yandexRestClient = com.yandex.disk.rest.RestClient(credentials, httpClient, Config.getYandexDiskBaseUrl())
        yandexRestClientRX = RestClientRX(credentials, httpClient)
    }

    private fun saveEmail(token: String) {
        // The subscription sets no schedulers of its own. The response is only logged, and a
        // failure becomes a DisplayError.
        val observer = restClient.yaDiskRegister(token)
            .subscribe({ response ->
                Utils.p(response)

            }, { throwable ->
                Utils.e(throwable)
                displayError(throwable.message)
            })
        disposable.add(observer)
    }

    /**
     * Checks the token by reading disk info on the io scheduler and posts YaDiskStatus with the
     * outcome.
     */
    fun checkYaDiskInfo() {
        val connection = Utils.hasConnection(context)
        if (!connection) { displayError("Нет подключения к сети интернет.") }
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "YaDiskInfo # connection: ${connection}")

        initCredentials()
        val observer = Observable.fromCallable {
            // A blocking SDK call, so it must stay off the main thread; fromCallable plus
            // subscribeOn(io) ensures that.
            yandexRestClient!!.diskInfo
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Utils.p("ImageSliderActivity_TAG", "DISK INFO total: ${it.totalSpace}")
                Utils.p("ImageSliderActivity_TAG", "DISK INFO used : ${it.usedSpace}")
                viewModelState.postValue(YaDiskStatus(true))
            }, {
                viewModelState.postValue(YaDiskStatus(false))
                Utils.e("ImageSliderActivity_TAG", "YaDiskInfo error: ${it.stackTraceToString()}")
                displayError(it.message)
            })
        disposable.add(observer)
    }

    /**
     * Авторизация через WEBVIEW
     */
    fun getAuthIntent(): Intent {
        // The caller launches this intent and passes the returned ActivityResult to
        // handleAuthResult.
        val options = YandexAuthLoginOptions.Builder()
            .setLoginType(LoginType.WEBVIEW)
            .build()
        return yandexAuthSdk!!.createLoginIntent(options)
    }

    /**
     * extractToken can throw YandexAuthException, which propagates to the caller instead of
     * becoming a state.
     */
    @Throws(YandexAuthException::class)
    fun handleAuthResult(result: ActivityResult) {
        val data = result.data
        Utils.p("ImageSliderActivity_TAG", "data: $data")
        Utils.p("ImageSliderActivity_TAG", "data: ${data?.extras}")
        // A null token means no token was obtained, for example when the user left sign-in, and
        // leads to AuthError.
        val yandexAuthToken = yandexAuthSdk!!.extractToken(result.resultCode, data)
        if (yandexAuthToken != null) {
            Utils.p("ImageSliderActivity_TAG", "yandex auth token received")
            val code = yandexAuthToken.value
            saveEmail(code)
            // The token must be in Config before makeFolder and makeFolderNew run, because their
            // initCredentials calls read it from there.
            Config.saveYandexOAuthToken(yandexAuthToken.value)

            // If either folder already exists, the 409 response is turned into FolderExist by
            // handleException. Both run on the single scheduler, so New is made after its parent.
            makeFolder()
            makeFolderNew()
            // Setting value directly requires the main thread, which is where activity result
            // callbacks are delivered.
            viewModelState.value = AuthSuccess()
        } else {
            viewModelState.value = AuthError()
        }
    }

    /**
     * Creates the root folder. It is also called by handleException when a request reports
     * DiskNotFoundError.
     */
    fun makeFolder() {
        val connection = Utils.hasConnection(context)
        if (!connection) { displayError("Нет подключения к сети интернет.") }
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "make folder # connection: ${connection}")

        initCredentials()
        val observer = Observable.fromCallable {
            yandexRestClient!!.makeFolder(path)
        }.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Utils.p("ImageSliderActivity_TAG", "makeFolder info: ${it}")
                viewModelState.postValue(FolderCreated())
            }, {
                LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "make folder # throwable # ${it.message}")
                Utils.e("ImageSliderActivity_TAG", "makeFolder error stackTraceToString: ${it.stackTraceToString()}")
                handleException(it)
            })
        disposable.add(observer)
    }

    /**
     * Unlike makeFolder, success posts no state; failures go through the same handleException
     * path.
     */
    fun makeFolderNew() {
        val connection = Utils.hasConnection(context)
        if (!connection) { displayError("Нет подключения к сети интернет.") }
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "makeFolderNew # connection: ${connection}")

        initCredentials()
        val observer = Observable.fromCallable {
            yandexRestClient!!.makeFolder(pathNewFolder)
        }.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Utils.p("ImageSliderActivity_TAG", "makeFolder NEW info: $it")
            }, {
                LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "make NEW folder # throwable # ${it.message}")
                Utils.e("ImageSliderActivity_TAG", "makeFolder error stackTraceToString: ${it.stackTraceToString()}")
                handleException(it)
            })
        disposable.add(observer)
    }

    /**
     * Deletes one file on the io scheduler; success is only logged and failure becomes a
     * DisplayError.
     */
    fun deleteImage(item: Items) {
        if (!Utils.hasConnection(context)) {
            displayError("Нет подключения к сети интернет.")
        }
        initCredentials()
        val observer = Observable.fromCallable {
            yandexRestClient!!.delete(item.path, true)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            Utils.p("ImageSliderActivity_TAG", "deleteImage info: ${it}")
        }, {
            it.printStackTrace()
            displayError(it.message)
        })
        disposable.add(observer)
    }

    /**
     * Lists the files in New, starts one deleteImage per file, then clears the New cache and posts
     * NewFolderCleared without waiting for those deletions to finish.
     */
    fun clearNewFolder() {
        if (!Utils.hasConnection(context)) {
            displayError("Нет подключения к сети интернет.")
        }

        initCredentials()
        val args = ResourcesArgs.Builder()
            .setMediaType("file")
            .setPath(pathNewFolder)
            .build()
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "get from network # args: $args")
        val observer = Observable.fromCallable {
            yandexRestClientRX!!.getResources(args)
        }.map {
            // Keeps only entries of type "file", so subfolders are never passed to deleteImage.
            it.embedded?.items!!.filter { it.type == "file" } as ArrayList<Items>
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it.forEach {
                    deleteImage(it)
                }
                // With an empty cache Gson yields null, so getResourcesFromNewFolderFromPrefs gets
                // an empty list and leaves newItems as it was.
                Config.saveNewYandexResources("")
                // The beep is not stopped here; the next New poll that finds the folder empty
                // cancels it.
                viewModelState.postValue(NewFolderCleared())
            }, {
                it.printStackTrace()
                displayError(it.message)
            })
        disposable.add(observer)
    }

    /**
     * Запустить таймер повторной загрузки фото из облака
     */
    private fun runTimerCheckNewPhotos() {
        // Each run fetches the main folder and then posts itself again, so fetches repeat every
        // handlerDelay until cancelTimer removes the runnable.
        runnable = Runnable {
            // по таймеру будет новый запрос на сервер
            getResourcesFromNetwork()
            runTimerCheckNewPhotos()
        }
        // The first run comes after one full delay, not at once.
        handler.postDelayed(runnable!!, handlerDelay)
        isHandlerRunning = true
    }

    /**
     * Остановить таймер повторной загрузки фото
     */
    private fun cancelTimer() {
        // Clearing the flag before removal lets getResourcesFromNetwork report an empty folder
        // again.
        isHandlerRunning = false
        if (runnable != null) {
            handler.removeMessages(0)
            handler.removeCallbacks(runnable!!)
        }
    }

    /**
     * Запустить таймер проигрывания звукового сигнала при появлении новых фото
     */
    fun runPlayBeep() {
        // With the bell sound off in Config nothing is posted and isPlayBeepRunning stays as it
        // was.
        if (!Config.isPlayBellSound()) return
        // Each run plays the sound and posts itself again, so beeps repeat every 15 minutes until
        // cancelPlayBeepTimer. The first beep comes only after one full delay.
        playBeepRunnable = Runnable {
            context.playNewPhotosAudio()
                Utils.p("ImageSliderActivity_TAG", "play BEEP from Runnable")
                runPlayBeep()
        }
        playBeepHandler.postDelayed(playBeepRunnable!!, playBeepHandlerDelay)
        isPlayBeepRunning = true;
    }

    /*
    * Остановить таймер звукового сигнала при появлении новых фото
    * */
    fun cancelPlayBeepTimer() {
        // Called by onCleared and whenever a New poll finds the folder empty.
        isPlayBeepRunning = false
        if (playBeepRunnable != null) {
            playBeepHandler.removeMessages(0)
            playBeepHandler.removeCallbacks(playBeepRunnable!!)
        }
    }

    /**
     * Таймер для проверки новых фото в New folder
     */
    private fun runTimerCheckNewFolder() {
        // Each run polls New and posts itself again, giving one poll per minute until
        // cancelCheckNewFolderTimer.
        checkNewFolderRunnable = Runnable {
            getResourcesFromNewFolder()
            runTimerCheckNewFolder()
        }
        checkNewFolderHandler.postDelayed(checkNewFolderRunnable!!, checkNewFolderHandlerDelay)
        isCheckNewFolderHandlerRunning = true
    }

    private fun cancelCheckNewFolderTimer() {
        isCheckNewFolderHandlerRunning = false
        if (checkNewFolderRunnable != null) {
            checkNewFolderHandler.removeMessages(0)
            checkNewFolderHandler.removeCallbacks(checkNewFolderRunnable!!)
        }
    }

    /**
     * Parses the New list saved by getResourcesFromNewFolder on the io thread, and publishes it
     * only when it holds at least one item.
     */
    fun getResourcesFromNewFolderFromPrefs() {
        Utils.p("ImageSliderActivity_TAG", "getResourcesFromNewFolderFromPrefs()")
        val observer = Observable.fromCallable {
            val newYandexResources = Config.getNewYandexResources()
            // пустая строка в prefs даёт null от Gson
            (Gson().fromJson(
                newYandexResources,
                Array<Items>::class.java
            ) ?: emptyArray<Items>()).toCollection(ArrayList())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isNotEmpty()) {
                    _newItems.value = it
                }
            }, {
                Utils.e("ImageSliderActivity_TAG", "getResourcesFromNewFolder error ${it}")
                displayError(it.message)
            })
        disposable.add(observer)
    }

    /**
     * Lists the files in New, caches them as JSON, and drives the beep loop from whether any files
     * remain.
     */
    fun getResourcesFromNewFolder() {
        if (!Utils.hasConnection(context)) {
            displayError("Нет подключения к сети интернет.")
        }
        Utils.p("ImageSliderActivity_TAG", "getResourcesFromNewFolder()")
        initCredentials()
        val args = ResourcesArgs.Builder()
            .setMediaType("file")
            .setPath(pathNewFolder)
            .build()
        val observer = Observable.fromCallable {
            yandexRestClientRX!!.getResources(args)
        }.map {
            val items = it.embedded?.items!!.filter { it.type == "file" } as ArrayList<Items>
            // The list is saved inside map, on the io thread, so the cache is updated even before
            // the subscriber runs.
            Config.saveNewYandexResources(Gson().toJson(items))
            items
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Utils.p("ImageSliderActivity_TAG", "getResourcesFromNewFolder size: $it")
                // если новая папка не пустая, а таймер звука не запущен — запустим его
                if (it.isNotEmpty()) {
                    viewModelState.postValue(NewFolderNotEmpty(it.size))
                    // Starts the loop only if none is queued, so repeated polls every minute do
                    // not stack beeps.
                    if (!isPlayBeepRunning) { runPlayBeep() }
                } else {
                    // New is empty again, so the beep for it stops.
                    cancelPlayBeepTimer()
                }
            }, {
                it.printStackTrace()
                Utils.p("ImageSliderActivity_TAG", "getResourcesFromNewFolder() ${it.message}")
                displayError(it.message)
            })
        disposable.add(observer)
    }

    /**
     * Restores the cached next page for a fast first display. If the cache is empty it falls back
     * to a network fetch, and then it starts the New polling.
     */
    fun getResourcesFromPrefs() {
        val connection = Utils.hasConnection(context)
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "get form prefs # connection: ${connection}")
        val observer = Observable.fromCallable { Config.getUserYandexResources() }
            .map {
                Utils.p("ImageSliderActivity_TAG", "Config.getUserYandexResources(): ${it} isEmpty: ${it.isEmpty()}")
                // Gson returns null for an empty cached string, and the elvis turns that into an
                // empty list.
                val items = (Gson().fromJson(
                    it,
                    Array<Items>::class.java
                ) ?: emptyArray<Items>()).toCollection(ArrayList())

                if (items.isEmpty()) {
                    LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "get from prefs # list is null or empty")
                    Utils.p("ImageSliderActivity_TAG", "Config.getUserYandexResources() is empty try load from network")
                    // Called from the io thread inside map; its own result still comes back on the
                    // main thread through observeOn.
                    getResourcesFromNetwork()
                } else {
                    Utils.p("ImageSliderActivity_TAG", "Config.getUserYandexResources() is NOT empty")
                    // offset нужен для следующей загрузки
                    LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "getResources() # offset sum before loading: $offsetSum # size: ${items.size}")
                    // Example: a fresh instance has offsetSum 0; restoring a cached list raises it
                    // to 20, so the next getResourcesFromNetwork requests offset 20 with limit 20.
                    offsetSum += 20
                    // postValue, because map runs on the io scheduler.
                    _previewItems.postValue(items)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // после восстановления listPreview запустим Handler для таймера
                runTimerCheckNewFolder()
                // и сразу проверим новые фото
                getResourcesFromNewFolder()
            }, {
                // Failures are only printed here, with no DisplayError and no New polling started.
                it.printStackTrace()
            })
        disposable.add(observer)
    }

    /**
     * Получить список изображений из облака и передать в list для передачи в main view
     */
    fun getResourcesFromNetwork() {
        // Fetches up to 20 files of the main folder starting at offsetSum, and handles reaching
        // the end of the listing.
        val connection = Utils.hasConnection(context)
        if (!connection) { displayError("Нет подключения к сети интернет.") }
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "get from network # connection: ${connection}")
        initCredentials()

        lateinit var args: ResourcesArgs
        // Both branches request offset offsetSum, because in the first branch offsetSum is 0.
        if (offsetSum == 0) {
            args = ResourcesArgs.Builder()
                .setMediaType("file")
                .setPath(path)
                .setLimit(20)
                .setOffset(0)
                .build()
        } else {
            Utils.p("ImageSliderActivity_TAG", "offset sum: ${offsetSum}")
            args = ResourcesArgs.Builder()
                .setMediaType("file")
                .setPath(path)
                .setLimit(20)
                .setOffset(offsetSum)
                .build()
        }
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "get from network # args: $args")

        val observer = Observable.fromCallable {
            yandexRestClientRX!!.getResources(args)
        }.map {
            it.embedded?.items!!.filter { it.type == "file" } as ArrayList<Items>
        }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Utils.p("ImageSliderActivity_TAG", "getResources size: $it")
                // проверяем загрузился ли список или нужно уведомить пользователя в UI что папка пустая
                // если после окончания показа фото дошли до конца offsetSum, нужно вернуть в 0 и загрузить список фото еще раз
                if (it.isEmpty()) {
                    if (offsetSum == 0) {
                        // While the retry timer is queued an empty first page stays silent; the
                        // timer asks again after 30 s.
                        if (!isHandlerRunning) {
                            Utils.p("ImageSliderActivity_TAG", "empty folder")
                            viewModelState.value = EmptyFolder()
                        }
                    } else {
                        cancelTimer()
                        Utils.p("ImageSliderActivity_TAG", "files are over")
                        offsetSum = 0
                        viewModelState.value = NoMoreFiles()
                        // Fetches again from offset 0. If the folder is empty by then, this call
                        // ends in the EmptyFolder branch and does not recurse.
                        getResourcesFromNetwork()
                    }
                } else {
                    // A page arrived, so the 30 s retry loop is no longer needed.
                    cancelTimer()
                    _items.value = it
                    // offset увеличиваем только после загрузки списка фото, иначе при порционной
                    // загрузке возможно дублирование контента
                    offsetSum += 20
                }
            }, {
                it.printStackTrace()
                handleException(it)
            })
        disposable.add(observer)
    }

    /**
     * Подгрузить следующую порцию фото и сохранить список в prefs
     */
    fun preloadResources() {
        if (!Utils.hasConnection(context)) {
            displayError("Нет подключения к сети интернет.")
        }

        Utils.p("ImageSliderActivity_TAG", "preloadResources() # offset sum before loading: $offsetSum")
        initCredentials()

        lateinit var args: ResourcesArgs
        // With offsetSum 0, this requests the page at offset 20. Otherwise it requests the page at
        // offsetSum, which the shown page has already advanced. offsetSum itself stays.
        if (offsetSum == 0) {
            args = ResourcesArgs.Builder()
                .setPath(path)
                .setLimit(20)
                .setOffset(20)
                .setMediaType("file")
                .build()
        } else {
            args = ResourcesArgs.Builder()
                .setPath(path)
                .setLimit(20)
                .setMediaType("file")
                .setOffset(offsetSum)
                .build()
        }

        val observer = Observable.fromCallable {
            yandexRestClientRX!!.getResources(args)
        }.map {
            Utils.p("ImageSliderActivity_TAG", "preloadResources resources data: ${it}")
            // если дошли до конца списка (total < offset + 20), сбрасываем offsetSum в 0
            it.embedded?.let { embedded ->
                val total = embedded.total!!
                val offset = embedded.offset!!
                // Example: total 45 at offset 40 gives 45 < 60, so offsetSum resets to 0. Total 40
                // at offset 20 gives 40 < 40, false, so no reset happens, and the empty page at 40
                // is then handled by getResourcesFromNetwork.
                if (total < (offset + 20)) {
                    offsetSum = 0
                }
            }
            val items = it.embedded?.items!!.filter { it.type == "file" } as ArrayList<Items>
            // Replaces the whole cached list with this page, so the cache never holds more than 20
            // items.
            Config.saveUserYandexResources(Gson().toJson(items))
            items
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Utils.p("ImageSliderActivity_TAG", "preloadResources size: ${it.size}")
                if (it.isNotEmpty()) {
                    it.forEach {
                        // Only the image cache is warmed; none of the LiveData changes.
                        preloadImage(it)
                    }
                }
            }, {
                it.printStackTrace()
                handleException(it)
            })
        disposable.add(observer)
    }

    /*
    * получить сохраненные публичные фотографии из prefs
    * */
    fun getPublicResourcesFromPrefs() {
        val connection = Utils.hasConnection(context)
        if (!connection) { displayError("Нет подключения к сети интернет.") }
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "get public from prefs # connection: ${connection}")

        val observer = Observable.fromCallable {
            Config.getPublicYandexResources()
        }.map {
            val listPublicResources = (Gson().fromJson(
                it,
                Array<Items>::class.java
            ) ?: emptyArray<Items>()).toCollection(ArrayList())

            if (listPublicResources.isEmpty()) {
                LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "get public from prefs # list is null or empty")
                // Also runs on the io thread; the network list it fetches goes into previewItems
                // but is not cached.
                getListPublicResourcesFromNetwork()
            } else {
                LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "get public from prefs # list size: ${listPublicResources.size}")
                _previewItems.postValue(listPublicResources)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // после восстановления listPreview запустим Handler для таймера
                runTimerCheckNewPhotos()
            }, {
                it.printStackTrace()
                displayError(it.message)
            })
        disposable.add(observer)
    }

    /*
    * получить с облака список фоток которые подгружать по ссылке
    * */
    fun getListPublicResourcesFromNetwork() {
        val connection = Utils.hasConnection(context)
        if (!connection) { displayError("Нет подключения к сети интернет.") }
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "get public from network # connection: ${connection}")

        initCredentials()

        val args = ResourcesArgs.Builder()
            .setPublicKey("https://disk.yandex.ru/d/YOUR_PUBLIC_KEY")
            .setMediaType("file")
            .build()
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "get public from network # args: $args")

        val observer = Observable.fromCallable {
            // Public listing goes through the public key, so it does not depend on the private
            // folder path.
            yandexRestClientRX!!.listPublicResources(args)
        }.map {
            it.embedded?.items!!.filter { it.type == "file" } as ArrayList<Items>
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Utils.p("ImageSliderActivity_TAG", "public resources from network info: $it")
                if (it.isEmpty()) {
                    viewModelState.value = EmptyFolder()
                } else {
                    _previewItems.value = it
                }
            }, {
                it.printStackTrace()
                displayError(it.message)
            })
        disposable.add(observer)
    }

    /*
    * получить с облака список публичных фоток по ссылке, сохранить его в prefs и подгрузить изображения
    * */
    fun preloadPublicResources() {
        val connection = Utils.hasConnection(context)
        if (!connection) { displayError("Нет подключения к сети интернет.") }
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "preload public from network # connection: ${connection}")

        initCredentials()

        val args = ResourcesArgs.Builder()
            .setPublicKey("https://disk.yandex.ru/d/YOUR_PUBLIC_KEY")
            .setMediaType("file")
            .build()
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "preload public from network # args: $args")

        val observer = Observable.fromCallable {
            yandexRestClientRX!!.listPublicResources(args)
        }.map {
            val items = it.embedded?.items!!.filter { it.type == "file" } as ArrayList<Items>
            Config.savePublicYandexResources(Gson().toJson(items))
            items
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Utils.p("ImageSliderActivity_TAG", "preloadListPublicResources info: $it")
                if (it.isNotEmpty()) {
                    it.forEach { items ->
                        preloadImage(items)
                    }
                }
            }, {
                it.printStackTrace()
                displayError(it.message)
            })
        disposable.add(observer)
    }

    /**
     * Turns disk API failures into states: a 409 for an existing directory posts FolderExist, and
     * a 404 DiskNotFoundError calls makeFolder again. An unauthorized response is only logged.
     */
    private fun handleException(throwable: Throwable) {
        if (throwable is HttpCodeException) {
            Utils.p("ImageSliderActivity_TAG", "some of HttpCodeException")
            if (throwable is UnauthorizedException) {
                Utils.e("ImageSliderActivity_TAG", "exception # go to login")
            }
            // Matching on both the code and the error name keeps other 409 conflicts from being
            // reported as an existing folder.
            if (throwable.code == 409 && throwable.response.error == "DiskPathPointsToExistentDirectoryError") {
                Utils.e("ImageSliderActivity_TAG", "exception # directory exist")
                viewModelState.postValue(FolderExist())
            }
            if (throwable.code == 404 && throwable.response.error == "DiskNotFoundError") {
                Utils.e("ImageSliderActivity_TAG", "exception # directory not exist")
                makeFolder()
            }
        } else {
            Utils.e("ImageSliderActivity_TAG", "unknown exception ${throwable.message}")
        }
        // Runs for every throwable, so FolderExist is still followed by a DisplayError when the
        // message is non-null.
        displayError(throwable.message)
    }

    /**
     * Загрузим изображение для быстрого показа
     */
    private fun preloadImage(item: Items?) {
        // Warms Glide's cache for one item at full-screen size; a null item is skipped.
        if (item == null) { return }

        // Uses the system display metrics, which need no activity, to get the full physical screen
        // size.
        val displayWidth = Resources.getSystem().displayMetrics.widthPixels
        val displayHeight = Resources.getSystem().displayMetrics.heightPixels
        Utils.p("ImageSliderActivity_TAG", "PRELOAD IMAGE ### width: ${displayWidth} # height: ${displayHeight}")

        // DiskCacheStrategy.RESOURCE keeps the resized, decoded image on disk rather than the
        // downloaded original; encodeQuality sets the compression used when writing it.
        val requestOptions = RequestOptions()
            .override(displayWidth, displayHeight)
            .encodeQuality(70)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

        Glide.with(context)
            .asBitmap()
            .load(item.sizes.getImageUrl())
            .apply(requestOptions)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Utils.p(
                        "ImageSliderActivity_TAG",
                        "ImageSliderViewModel image preload failed"
                    )
                    // Returning false leaves Glide's normal failure handling in place; the
                    // listener only logs.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Utils.p(
                        "ImageSliderActivity_TAG",
                        "ImageSliderViewModel image preload ready"
                    )
                    // Returning false lets Glide finish the request as usual, so the bitmap still
                    // lands in its caches.
                    return false
                }
            })
            .preload()
    }

    companion object
}
