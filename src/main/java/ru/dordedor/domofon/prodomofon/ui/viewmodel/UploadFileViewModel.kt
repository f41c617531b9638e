/*
 * Bundles the app log with device details and uploads it to the server as a multipart request.
 * uploadFile subscribes to copy2, whose callable copies domofon.log into tmp_domofon.log and
 * appends device info. The resulting file becomes a form part named "file" and is passed to
 * restClient.uploadFile2, whose observable is flattened so its result is logged or sent to
 * handleError.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel

import android.app.Application

import dev.zero.application.MultimediaDirectories
import dev.zero.application.SystemInfo
import dev.zero.application.Utils
import dev.zero.application.network.common.RestClient

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UploadFileViewModel(application: Application) : BaseAndroidViewModel(application) {
    companion object {
        private const val TAG = "UploadFileViewModel"
    }
    private val restClient: RestClient = RestClient(Utils.isSipEnabled(application))

    fun uploadFile() {
        // Nothing is read until subscribe; a missing or unreadable source log ends the chain in
        // the error callback.
        copy2()
                .map { it }
                .map { file ->
                    Utils.p(TAG, "file name  : ${file.name}")
                    Utils.p(TAG, "file length: ${file.length()}")
                    val requestFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
                    val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
                    // uploadFile2 returns an observable source, so this map emits a nested stream
                    // that flatMap unwraps below.
                    restClient.uploadFile2(body)
                }
                .map {
                    Utils.p(TAG, "Current Thread 3: ${Thread.currentThread().name}")
                    it
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    Utils.p(TAG, "Current Thread 4: ${Thread.currentThread().name}")
                    it
                }
                .flatMap { it }
                .subscribe({
                    Utils.p(TAG, it.toString())
                }, {
                    it.printStackTrace()
                    handleError(it)
                })
                .also {
                    // Kept in compositeDisposable so it can be disposed along with the other
                    // subscriptions.
                    compositeDisposable.add(it)
                }
    }

    // Copies the log to a temporary file and appends the device info to it
    fun copy2(): Observable<File> = Observable.fromCallable {
        val src = MultimediaDirectories.getFilesDir() + "/domofon.log"
        val dst = MultimediaDirectories.getFilesDir() + "/tmp_domofon.log"
        val file = File(src)
        val tmpFile = File(dst)
        // outputStream truncates, so each call replaces the previous temporary copy.
        file.inputStream().use { input ->
            tmpFile.outputStream().use { output ->
                val buffer = ByteArray(1024)
                while (true) {
                    val byteCount = input.read(buffer)
                    // read returns -1 at end of stream, and zero is also treated as done.
                    if (byteCount <= 0)
                        break
                    output.write(buffer, 0, byteCount)
                }
            }
        }

        // A write failure here is only printed, so the copied log is still returned without device
        // info.
        try {
            val buf = BufferedWriter(FileWriter(tmpFile, true))
            val deviceSuperInfo = SystemInfo.getDeviceSuperInfo(context())
            buf.append("\n")
                    .append(deviceSuperInfo).append("\n")
            buf.newLine()
            buf.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        tmpFile
    }
}
