/*
 * Loads the call history from the REST client, keeps it in a map keyed by call ID and publishes it
 * as a LiveData list sorted newest first. A single Fetch listener, registered in init and removed
 * in onCleared, handles finished or failed downloads. It finds the owning call through
 * requestsList, saves the change with RealmHelper, republishes the list and emits a
 * ViewModelState. loadPhoto adds requests to that map, while loadFaces handles its batch in its
 * own subscription. saveMedia copies an already downloaded file into the gallery album and then
 * scans it.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.multimedia

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2rx.RxFetch

import dev.zero.application.Config
import dev.zero.application.MultimediaDirectories
import dev.zero.application.RealmHelper
import dev.zero.application.Utils.e
import dev.zero.application.Utils.isSipEnabled
import dev.zero.application.Utils.p
import dev.zero.application.network.common.RestClient
import dev.zero.application.network.models.CallHistory
import dev.zero.application.network.models.LoadingStatus
import dev.zero.application.network.models.Media
import dev.zero.application.network.models.clone
import dev.zero.application.scanFile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URI

import ru.dordedor.domofon.prodomofon.ui.viewmodel.BaseAndroidViewModel
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ProgressState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ViewModelState
import ru.dordedor.domofon.prodomofon.util.RxFetchConfig

/**
 * Download results come back on Fetch's listener callbacks, not on the enqueue streams. Photo
 * state therefore depends on requestsList holding each Request until its completion or error event
 * arrives.
 */
class MultimediaViewModel(application: Application) : BaseAndroidViewModel(application) {

    private val restClient = RestClient(isSipEnabled(application))
    private val rxFetch = RxFetchConfig(application).rxFetch

    private val galleryAlbumDirectory = MultimediaDirectories.getGalleryAlbumDirectory()
    private val filesDirectory = MultimediaDirectories.getFilesDirectory(application)
    private val photoDirectory = MultimediaDirectories.getPhotoDirectory(application)
    private val photoThumbDirectory = MultimediaDirectories.getPhotoThumbDirectory(application)
    private val videoDirectory = MultimediaDirectories.getVideoDirectory(application)

    private val _callHistory = MutableLiveData<List<CallHistory>>()
    val callHistory: LiveData<List<CallHistory>>
        get() = _callHistory

    /**
     * Keyed by callID, so putting an updated or cloned call replaces the earlier entry for that
     * call instead of adding a second row.
     */
    private val dataList: HashMap<Long, CallHistory> = HashMap()

    // pending downloads mapped to the call they belong to
    private val requestsList = HashMap<Request, CallHistory>()

    /**
     * Kept so onCleared can remove exactly the instance that was added to rxFetch.
     */
    private var fetchListener: FetchListener? = null

    init {

        // The listener receives events for every download on this rxFetch instance. Downloads not
        // found in requestsList only produce log lines.
        rxFetch.addListener(object : FetchListener {
            override fun onAdded(download: Download) {
                p("MultimediaViewModel", "onAdded ID: ${download.id} identifier: ${download.identifier}")
            }

            override fun onCancelled(download: Download) {
                p("MultimediaViewModel", "onCanceled ID: ${download.id} identifier: ${download.identifier}")
            }

            override fun onCompleted(download: Download) {
                p("MultimediaViewModel", "onCompleted ID: ${download.id} identifier: ${download.identifier}")
                // Callbacks get a Download, not the original Request, so the pending entry is
                // found by comparing ids.
                val key = requestsList.keys.firstOrNull { it.id == download.id }
                if (null != key) {
                    val callHistory = requestsList[key]
                    // Tags are stored as enum names. A key whose tag matches no branch skips every
                    // update but is still removed below.
                    when (key.tag) {
                        RequestTag.PHOTO.name -> {
                            if (null != callHistory) {
                                callHistory.photo?.path = download.fileUri.toString()
                                callHistory.photo?.loadingStatus =
                                    LoadingStatus.LOADED
                                // The list and the state are refreshed inside the callback given
                                // to RealmHelper.updateCallHistory, so observers see the change
                                // only after that call has run it.
                                RealmHelper.updateCallHistory(getApplication(), callHistory) {
                                    updateData(callHistory)
                                    publishData()
                                    vmState.value =
                                        PhotoLoadedState(callHistory)
                                }
                            }
                        }
                        RequestTag.VIDEO.name -> {
                            if (null != callHistory) {
                                callHistory.video?.path = download.fileUri.toString()
                                callHistory.video?.loadingStatus =
                                    LoadingStatus.LOADED
                                RealmHelper.updateCallHistory(getApplication(), callHistory) {
                                    updateData(callHistory)
                                    publishData()
                                    vmState.value =
                                        VideoLoadedState(callHistory)
                                }
                            }
                        }
                        // A finished thumbnail only records its path. It sets no loading status
                        // and emits no state.
                        RequestTag.THUMB.name -> {
                            if (null != callHistory) {
                                callHistory.photo?.thumbPath = download.fileUri.toString()
                                RealmHelper.updateCallHistory(getApplication(), callHistory) {
                                    updateData(callHistory)
                                    publishData()
                                }
                            }
                        }
                    }
                    // The entry is removed whatever the tag, so the map holds only downloads still
                    // in flight. A repeated event for the same id then finds no key and is
                    // ignored.
                    requestsList.remove(key)
                }
            }

            override fun onDeleted(download: Download) {
                p("MultimediaViewModel", "onDeleted ID: ${download.id} identifier: ${download.identifier}")
            }

            override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {
                p("MultimediaViewModel", "onDownloadBlockUpdated ID: ${download.id} identifier: ${download.identifier}")
            }

            override fun onError(download: Download, error: Error, throwable: Throwable?) {
                e("MultimediaViewModel", "onError ID: ${download.id} identifier: ${download.identifier}")
                // Resetting photo or video status to NONE lets the item be requested again. A
                // failed THUMB has no branch, so it is only dropped from the map.
                val key = requestsList.keys.firstOrNull { it.id == download.id }
                if (null != key) {
                    val callHistory = requestsList[key]
                    when (key.tag) {
                        RequestTag.PHOTO.name -> {
                            if (null != callHistory) {
                                callHistory.photo?.loadingStatus =
                                    LoadingStatus.NONE
                                RealmHelper.updateCallHistory(getApplication(), callHistory) {
                                    updateData(callHistory)
                                    publishData()
                                    vmState.value =
                                        PhotoLoadingErrorState(callHistory)
                                }
                            }
                        }
                        RequestTag.VIDEO.name -> {
                            if (null != callHistory) {
                                callHistory.video?.loadingStatus =
                                    LoadingStatus.NONE
                                RealmHelper.updateCallHistory(getApplication(), callHistory) {
                                    updateData(callHistory)
                                    publishData()
                                    vmState.value =
                                        VideoLoadingErrorState(callHistory)
                                }
                            }
                        }
                    }
                    requestsList.remove(key)
                }
            }

            override fun onPaused(download: Download) {
                p("MultimediaViewModel", "onPaused ID: ${download.id} identifier: ${download.identifier}")
            }

            override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
                p("MultimediaViewModel", "etaInMilliSeconds: $etaInMilliSeconds downloadedBytesPerSecond $downloadedBytesPerSecond")
            }

            override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
                p("MultimediaViewModel", "onQueued ID: ${download.id} identifier: ${download.identifier}")
            }

            override fun onRemoved(download: Download) {
                p("MultimediaViewModel", "onRemoved ID: ${download.id} identifier: ${download.identifier}")
            }

            override fun onResumed(download: Download) {
                p("MultimediaViewModel", "onResumed ID: ${download.id} identifier: ${download.identifier}")
            }

            override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {
                p("MultimediaViewModel", "onStarted ID: ${download.id} identifier: ${download.identifier}")
            }

            override fun onWaitingNetwork(download: Download) {
                p("MultimediaViewModel", "onWaitingNetwork ID: ${download.id} identifier: ${download.identifier}")
            }

        }.also { fetchListener = it })
    }

    override fun onCleared() {
        // Removed before super.onCleared() so rxFetch stops calling into a cleared ViewModel that
        // would touch Realm and LiveData.
        fetchListener?.let { rxFetch.removeListener(it) }
        super.onCleared()
    }

    fun getCallHistory_2(){
        // Progress is switched off in both the success and error handlers of
        // loadCallHistoryNetwork, so this call always ends with ProgressState(false).
        vmState.value = ProgressState(true)
        loadCallHistoryNetwork()
    }

    fun loadFaces(callHistory: CallHistory){
        // A clone marked LOADING is published right away. The original object stays untouched
        // until the batch result, and then replaces the clone because both share the same callID.
        val ch = callHistory.clone()
        ch.facesLoadingStatus = LoadingStatus.LOADING
        updateData(ch)
        publishData()

        val requests = ArrayList<Request>()
        val map = HashMap<Int, Media>()
        callHistory.faces?.forEach { m ->

            if (m.path.isNullOrEmpty()) {
                val callDirectory = filesDirectory + callHistory.callID
                val destination = callDirectory + "/" + m.name
                if (!isInsideDirectory(callDirectory, destination)) return@forEach
                val r = Request(m.url!!, destination)
                r.addHeader("Authorization", "Bearer ${Config.getToken()}")
                requests.add(r)
                // Keyed by request id so each Request returned by enqueue can be matched back to
                // its Media.
                map[r.id] = m
            }
        }
        compositeDisposable.add(
            rxFetch.enqueue(requests)
                .asObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { it.printStackTrace() }
                .subscribe({ list ->
                    list.forEach {
                        // Returned requests that match no entry in the map are ignored.
                        val media = map[it.first.id] ?: return@forEach
                        media.path = it.first.fileUri.toString()
                    }
                    map.values.forEach { m ->
                        val index = callHistory.faces?.firstOrNull { it.url == m.url } ?: return@forEach
                        index.path = m.path
                    }
                    //после загрузки изменения, сохранить в db
                    callHistory.facesLoadingStatus = LoadingStatus.LOADED
                    RealmHelper.updateCallHistory(getApplication(), callHistory) {
                        updateData(callHistory)
                        publishData()
                        vmState.value = FacesLoadedState(callHistory)
                    }

                }, {
                    it.printStackTrace()
                    // On failure the status falls back to NONE and the change is only published,
                    // not written through RealmHelper.
                    callHistory.facesLoadingStatus = LoadingStatus.NONE
                    updateData(callHistory)
                    publishData()
                })
        )
    }

    /**
     * Does nothing when the call has no photo. If a local path already exists, it just republishes
     * the call. Otherwise it enqueues a PHOTO-tagged request and leaves the result to the
     * listener.
     */
    fun loadPhoto(callHistory: CallHistory){
        val photo = callHistory.photo ?: return
        if (photo.path.isNullOrEmpty()) {
            val destination = photoDirectory + photo.name
            // The name-escape check runs before the URL check, so an escaping name returns quietly
            // even when the URL is null.
            if (!isInsideDirectory(photoDirectory, destination)) return
            if (null == photo.url) throw NullPointerException("Photo URL must not be NULL")
            val r = Request(photo.url!!, destination)
            r.addHeader("Authorization", "Bearer ${Config.getToken()}")
            r.tag = RequestTag.PHOTO.name
            // Registered before enqueueing, so a completion event for this request id can always
            // find its call.
            requestsList[r] = callHistory
            compositeDisposable.add(
                rxFetch.enqueue(r)
                    .asObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { it.printStackTrace() }
                    .subscribe({
                    }, {
                        e("MultimediaViewModel", "ERROR 1")
                        it.printStackTrace()
                    })
            )
        } else {
            updateData(callHistory)
            publishData()
        }
    }

    /**
     * Copies a downloaded file into the gallery album and asks the media scanner to index it. A
     * null media, an empty path, an escaping name or a missing source file returns without doing
     * anything.
     */
    fun saveMedia(media: Media?){
        if(null != media){
            p("MultimediaViewModel", "name: ${media.name} from: ${media.path}")
            // An empty path means the download did not finish, so there is no file to copy.
            if (media.path.isNullOrEmpty()) return
            // File(URI) needs an absolute file URI and throws IllegalArgumentException otherwise.
            // The download handlers store paths in that form through fileUri.toString().
            val source = File(URI.create(media.path))
            val albumPath = getImageAlbumPath()
            val destination = "$albumPath/${media.name}"
            if (!isInsideDirectory(albumPath, destination)) return
            p("MultimediaViewModel", "destination: $destination")
            val destinationFile = File(destination)
            if(!source.exists()) return
            // An existing file with the same name is not overwritten, but the scan below still
            // runs for it.
            if(!destinationFile.exists()) {
                destinationFile.parentFile?.mkdirs()
                p("MultimediaViewModel", "created: ${source.copyTo(destinationFile).absolutePath}")
            }
            scanFile(getApplication(), destination)
        }
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before the prefix test. For example, base
     * /x/photo with destination /x/photo/../a.jpg becomes /x/a.jpg and fails. The added separator
     * stops a sibling like /x/photo2 from passing. A destination equal to the base itself returns
     * false.
     */
    private fun isInsideDirectory(baseDir: String, destination: String): Boolean {
        val base = File(baseDir).canonicalPath
        val target = File(destination).canonicalPath
        return target.startsWith(base + File.separator)
    }

    private fun getImageAlbumPath(): String{
        // mkdir creates only the last level, and the absolute path is returned even if creation
        // fails.
        val dir = File(galleryAlbumDirectory)
        if(!dir.exists()) dir.mkdir()
        return dir.absolutePath
    }

    private fun publishData() {
        // A new sorted list is built on every call, newest created first, from whatever dataList
        // holds at that moment.
        val list = dataList.values.sortedByDescending { it.created }
        _callHistory.value = list
    }

    private fun updateData(list: List<CallHistory>){
        // Replaces the whole map with the fetched list. If two entries share a callID, the later
        // one wins.
        dataList.clear()
        list.forEach {
            dataList[it.callID] = it
        }
    }

    private fun updateData(callHistory: CallHistory){
        // Inserts or overwrites a single call without touching the others.
        dataList[callHistory.callID] = callHistory
    }

    private fun loadCallHistoryNetwork(){
        compositeDisposable.add(
            restClient.callsHistory
                .doOnNext {
                    p("MultimediaViewModel", "DO ON NEXT: ${it.size}")
                }
                .doOnError { it.printStackTrace() }
                .subscribe({ c ->
                    p("MultimediaViewModel", "SUBSCRIBE: ${c.size}")
                    updateData(c)
                    publishData()
                    vmState.value = ProgressState(false)

                }, {
                    it.printStackTrace()
                    vmState.value = ProgressState(false)
                })
        )
    }

    /**
     * PhotoLoadedState and the two error states keep the call private, so observers can tell them
     * apart only by type.
     */
    open class PhotoLoadedState(private val callHistory: CallHistory) :
        ViewModelState()

    open class FacesLoadedState(val callHistory: CallHistory) :
        ViewModelState()

    open class VideoLoadedState(val callHistory: CallHistory) :
        ViewModelState()

    open class PhotoLoadingErrorState(private val callHistory: CallHistory) :
        ViewModelState()

    open class VideoLoadingErrorState(private val callHistory: CallHistory) :
        ViewModelState()

    companion object {}

    /**
     * Their names are written to Request.tag and compared in the listener to choose which media
     * field a finished download updates.
     */
    enum class RequestTag{
        PHOTO,
        THUMB,
        VIDEO
    }
}
