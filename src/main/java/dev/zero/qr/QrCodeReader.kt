/*
 * Opens a camera QR scanner from a fragment and hands the last path segment of the scanned text to
 * a callback. The launcher is registered while the reader is being constructed, so the reader must
 * be built before the fragment is started, as the Activity Result API requires. launchBarcode
 * stores the callback and then starts a QR-only scan.
 */
package dev.zero.qr

import android.net.Uri
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

class QrCodeReader(fragment: Fragment) {

    private var listener: ((String?) -> Unit)? = null

    companion object {
        private const val TAG = "QrCodeReader"
    }

    private val barcodeLauncher: ActivityResultLauncher<ScanOptions> = fragment.registerForActivityResult(ScanContract()) { result ->
        Log.d(TAG, "Get results")
        // Null contents mean the scan was cancelled, and the callback is not called in that case.
        if (result.contents == null) {
            Log.d(TAG, "Cancelled")
        } else {
            Log.d(TAG, "Scanned!")
            Log.d(TAG, "Scanned: ${result.contents}")
            // For a code made by QrCodeGenerator.getURLHash, this yields the hex digest after the
            // last slash.
            val returnStr = Uri.parse(result.contents).lastPathSegment
            listener?.invoke(returnStr)
        }
    }

    fun launchBarcode(callback: (String?) -> Unit) {
        listener = callback
        barcodeLauncher.launch(getOptions())
    }

    private fun getOptions(): ScanOptions {
        val options = ScanOptions()
        options.setDesiredBarcodeFormats(
            ScanOptions.QR_CODE
        )
        options.setPrompt("Наведите устройство на QR код")
        options.setCameraId(0)
        options.setBeepEnabled(true)
        options.setBarcodeImageEnabled(true)
        options.setOrientationLocked(false)
        return options
    }
}
