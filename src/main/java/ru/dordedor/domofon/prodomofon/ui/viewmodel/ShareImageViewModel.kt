/*
 * Uploads shared images to the disk folders of the panels the user selected, and reports progress
 * through viewModelState. getPhones fills listOfYandexDiskInfo. The caller then fills
 * selectedPanels, sets uri or uriList and calls loadImage. For each panel, loadImage builds a
 * RestClient from the panel's token and runs compressImage on each image. compressImage
 * compresses, uploads into /<folder>/ and copies the file into /<folder>/New/. A failed upload is
 * queued in pendingImages. handleException creates missing folders through makeFolder and then
 * makeFolderNew, and retryPending re-runs the queued files. Every subscription goes into one
 * CompositeDisposable, which clearDisposable disposes.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.yandex.authsdk.YandexAuthOptions
import com.yandex.authsdk.YandexAuthSdk
import com.yandex.disk.rest.Credentials
import com.yandex.disk.rest.OkHttpClientFactory
import com.yandex.disk.rest.ProgressListener
import com.yandex.disk.rest.RestClient
import com.yandex.disk.rest.exceptions.http.HttpCodeException
import com.yandex.disk.rest.exceptions.http.UnauthorizedException
import dev.zero.application.Config
import dev.zero.application.Utils.e
import dev.zero.application.Utils.p
import dev.zero.application.network.models.YandexDiskInfo
import dev.zero.application.opendoor.SingleLiveEvent
import id.zelory.compressor.Compressor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import ru.dordedor.domofon.prodomofon.util.FileUriUtils.getRealPath

class ShareImageViewModel(application: Application) : AndroidViewModel(application) {

    private val disposable = CompositeDisposable()
    private val context = application
    private var yandexAuthSdk: YandexAuthSdk? = null
    private var yandexRestClient: RestClient? = null
    /**
     * The key is the client instance plus the folder number, so files for different panels that
     * share a folder number stay apart.
     */
    private val pendingImages = mutableMapOf<Pair<RestClient, Int>, MutableList<File>>()
    val selectedPanels = mutableListOf<YandexDiskInfo>()
    /**
     * Each successful copy decrements this count. It is public so the caller can set the total.
     * For example, 3 posts progress 2, then 1, then ImageLoadSuccess when it reaches 0.
     */
    var loadedCount = 1
    /**
     * Used only when uriList is null or empty.
     */
    var uri: Uri? = null
    var uriList: List<Uri>? = null
    private val _listOfYandexDiskInfo = MutableLiveData<List<YandexDiskInfo>>()
    val listOfYandexDiskInfo: LiveData<List<YandexDiskInfo>> = _listOfYandexDiskInfo

    val viewModelState = SingleLiveEvent<ViewModelState>()

    init {
        initYandexAuthSDK()
    }

    /**
     * After dispose, RxJava disposes anything later added to this CompositeDisposable at once, so
     * loads started afterwards are cancelled immediately.
     */
    fun clearDisposable() {
        disposable.dispose()
    }

    private fun initYandexAuthSDK() {
        val authOptions = YandexAuthOptions(context, true, 0)
        p(SHARE_IMAGE_TAG, "client ID: ${authOptions.clientId}")
        p(SHARE_IMAGE_TAG, "oauth Host: ${authOptions.oauthHost}")
        p(SHARE_IMAGE_TAG, "package name: ${context.packageName}")
        yandexAuthSdk = YandexAuthSdk(context, authOptions)
    }

    private val progressListener = object : ProgressListener {
        override fun updateProgress(loaded: Long, total: Long) {
            p(SHARE_IMAGE_TAG, "update progress # loaded: $loaded total: $total")
        }

        override fun hasCancelled(): Boolean {
            p(SHARE_IMAGE_TAG, "update progress canceled")
            return false
        }
    }

    /**
     * Replaces yandexRestClient on every call, with an empty user string and the panel's token.
     */
    private fun initCredentials(it: String) {
        val credentials = Credentials("", it)
        p(SHARE_IMAGE_TAG, "user: ${credentials.user}")
        credentials.headers.forEach {
            p(SHARE_IMAGE_TAG, "[${it.name}]")
        }
        val httpClient = OkHttpClientFactory.makeClient()
        yandexRestClient = RestClient(credentials, httpClient, Config.getYandexDiskBaseUrl())
    }

    /**
     * Only makeFolderNew reruns the failed uploads (once both folders exist), so they run once more.
     */
    private fun makeFolder(keyPanel: Int, client: RestClient) {
        // Runs on the io scheduler and handles the result on the main thread. Both success and a
        // 409 "existing directory" error continue to makeFolderNew. Other errors go back through
        // handleException.
        val disp = Observable.fromCallable {
            client.makeFolder("$keyPanel")
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ link ->
                p(SHARE_IMAGE_TAG, "makeFolder info: $link")
                makeFolderNew(keyPanel, client)
            }, { error ->
                e(SHARE_IMAGE_TAG, "makeFolder error stackTraceToString: ${error.stackTraceToString()}")
                if (isExistentDirectory(error)) makeFolderNew(keyPanel, client) else handleException(error, keyPanel, client)
            })
        disposable.add(disp)
    }

    /**
     * Creates the New subfolder under the panel folder, the target of compressImage's copy step.
     */
    private fun makeFolderNew(keyPanel: Int, client: RestClient) {
        val disp = Observable.fromCallable {
            client.makeFolder("${keyPanel}/New/")
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ link ->
                p(SHARE_IMAGE_TAG, "makeFolder info: $link")
                // загружает фото повторно
                retryPending(keyPanel, client)
            }, { error ->
                e(SHARE_IMAGE_TAG, "makeFolder error stackTraceToString: ${error.stackTraceToString()}")
                if (isExistentDirectory(error)) retryPending(keyPanel, client) else handleException(error, keyPanel, client)
            })
        disposable.add(disp)
    }

    /**
     * True only for a 409 whose error name says the directory already exists.
     */
    private fun isExistentDirectory(error: Throwable) = error is HttpCodeException && error.code == 409 &&
        error.response.error == "DiskPathPointsToExistentDirectoryError"

    private fun retryPending(keyPanel: Int, client: RestClient) {
        // The whole list is removed before the retry. A second call for the same key returns at
        // once, and files that fail again are re-queued by compressImage's error handler.
        val files = pendingImages.remove(client to keyPanel) ?: return
        files.forEach { compressImage(it, keyPanel, client) }
    }

    /**
     * Posts the starting count before any upload starts. Each panel needs a non-null yaToken and
     * yaFolder.
     */
    fun loadImage() {
        viewModelState.postValue(UpdateLoadingProgress(loadedCount))

        selectedPanels.forEach {
            val token = it.yaToken!!
            // compressImage's default client argument is evaluated at each call, so each image is
            // bound to the client just built for this panel.
            initCredentials(token)
            if (uriList.isNullOrEmpty()) {
                // Without a list, uri must be set and must resolve to a real path.
                val path = getRealPath(context,uri!!)!!
                val imageFile = File(path)
                compressImage(imageFile, it.yaFolder!!)
            } else {
                uriList?.forEach {image ->
                    val path = getRealPath(context,image)!!
                    val imageFile = File(path)
                    compressImage(imageFile, it.yaFolder!!)
                }
            }
        }
    }

    /**
     * The steps run on the io thread: compress to at most 1080x2400, get an upload link for
     * /<folder>/<name> with the overwrite flag set, upload, then copy into /<folder>/New/. Both
     * callbacks run on the main thread, so loadedCount and pendingImages change only there.
     */
    private fun compressImage(imageFile: File, yaFolder: Int, client: RestClient = yandexRestClient!!) {
        val disp = Compressor(context)
            .setMaxWidth(1080)
            .setMaxHeight(2400)
            .compressToFileAsFlowable(imageFile)
            .map { file ->
                Pair(client.getUploadLink("/${yaFolder}/" + file.name, true), file)
            }
            .map { pair ->
                client.uploadFile(pair.first, true, pair.second, object : ProgressListener {
                    override fun hasCancelled(): Boolean {
                        p(SHARE_IMAGE_TAG, "update progress canceled")
                        return false
                    }

                    override fun updateProgress(loaded: Long, total: Long) {
                    }
                })
                // The compressed file is passed on, and its name builds both copy paths.
                return@map pair.second
            }
            .map { uploadedFile ->
                return@map client.copy(
                    "/${yaFolder}/" + uploadedFile.name,
                    "/${yaFolder}/New/" + uploadedFile.name,
                    true
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ link ->
                loadedCount -= 1
                p(SHARE_IMAGE_TAG, "copy image total: $loadedCount # ")
                if (loadedCount != 0) {
                    viewModelState.postValue(UpdateLoadingProgress(loadedCount))
                } else {
                    viewModelState.postValue(ImageLoadSuccess())
                }
            }, { error ->
                e(SHARE_IMAGE_TAG, "loadImage error stackTraceToString: ${error.stackTraceToString()}")
                // The original imageFile is queued rather than the compressed one, so a retry
                // compresses it again.
                pendingImages.getOrPut(client to yaFolder) { mutableListOf() }.add(imageFile)
                handleException(error, yaFolder, client)
            })
        disposable.add(disp)
    }

    /**
     * A 409 DiskPathDoesntExistsError or a 404 DiskNotFoundError creates both folders; the New
     * folder's creation restarts the failed uploads. Any other error is logged and posted as
     * ImageLoadError.
     */
    private fun handleException(error: Throwable, keyPanel: Int, client: RestClient) {

        // A 401 and an "existing directory" 409 are only logged here. They fall through to the
        // ImageLoadError post.
        if (error is HttpCodeException) {
            p(SHARE_IMAGE_TAG, "some of HttpCodeException")
            // если 401
            if (error is UnauthorizedException) {
                e(SHARE_IMAGE_TAG, "exception # go to login")
            }
            if (error.code == 409) {
                if (error.response.error == "DiskPathPointsToExistentDirectoryError") {
                    e(SHARE_IMAGE_TAG, "exception # directory exist")
                }
            }
            if (error.code == 409) {
                if (error.response.error == "DiskPathDoesntExistsError") {
                    e(SHARE_IMAGE_TAG, "exception # directory exist")
                    // return skips the error post. Folder creation leads on to retryPending for
                    // this client and folder.
                    makeFolder(keyPanel, client)
                    return
                }
            }
            if (error.code == 404) {
                if (error.response.error == "DiskNotFoundError") {
                    e(SHARE_IMAGE_TAG, "exception # directory not exist")
                    makeFolder(keyPanel, client)
                    return
                }
            }
        } else {
            e(SHARE_IMAGE_TAG, "unknown exception")
        }
        // localizedMessage can be null, in which case toString() is used.
        viewModelState.postValue(ImageLoadError(error.localizedMessage ?: error.toString()))
    }

    /**
     * Builds one YandexDiskInfo for each phone, across all contracts, whose yaDiskEmail is
     * non-empty, passing an empty string as the second argument. Equal entries are dropped before
     * publishing. On error the stack trace is printed and the LiveData keeps its old value.
     */
    fun getPhones() {
        p(SHARE_IMAGE_TAG, "### get phones")
        // This local val shadows the field. The last line adds it to the field through
        // this.disposable.
        val disposable = dev.zero.application.network.common.RestClient.getInstance(Config.isSipAllowed())
            .phones
            .subscribe({
                val listOfYandexInfo = mutableListOf<YandexDiskInfo>()

                it.contractsPhones.forEach {
                    val contractNumber = it.number
                    val phones = it.phonesList
                    phones.forEach {
                        p(SHARE_IMAGE_TAG, "ya disk email: ${it.yaDiskEmail}")
                        if (!it.yaDiskEmail.isNullOrEmpty()) {
                            val diskInfo = YandexDiskInfo(
                                it.yaDiskEmail,
                                "",
                                it.panelName,
                                contractNumber
                            )
                            p(SHARE_IMAGE_TAG, "${diskInfo.yaToken} # ${diskInfo.panelName} # ${diskInfo.yaFolder}")
                            listOfYandexInfo.add(diskInfo)
                        }
                    }
                }
                p(SHARE_IMAGE_TAG, "ya list info: $listOfYandexInfo")
                _listOfYandexDiskInfo.value = listOfYandexInfo.distinct()
            }, {
                it.printStackTrace()
            })
        disposable.let { this.disposable.add(it) }
    }

    companion object {
        private const val SHARE_IMAGE_TAG = "ShareImageViewModelTag"
    }

    /**
     * Subclasses are posted on viewModelState. UpdateLoadingProgress.count is the remaining
     * loadedCount.
     */
    open class ViewModelState
    open class ImageLoadSuccess : ViewModelState() {}
    open class UpdateLoadingProgress(val count: Int) : ViewModelState() {}
    open class ImageLoadError(val message: String) : ViewModelState() {}
}
