/*
 * Coordinates work on two threads. LiveData observers and the texture callbacks run on the main
 * thread, and one worker thread owns the MediaCodec. surface and size arrive in either order, and
 * whichever comes last starts the worker. startDecoder is synchronized and starts no second worker
 * while running is true. running is volatile and is the stop flag the worker polls. When the
 * texture is destroyed, the handler clears running and waits for the worker before releasing the
 * surface.
 */
package dev.zero.decoder

import android.app.Activity
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaFormat
import android.view.Surface
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.lucemanb.zoomable.ZoomableTextureView

import dev.zero.application.Config
import dev.zero.application.RealmHelper
import dev.zero.application.Utils

import ru.dordedor.domofon.prodomofon.ui.fragments.videoarchive.VideoDecoderHandler

/**
 * Shows a panel camera's stream on the ZoomableTextureView. The activity's DecoderViewModel opens
 * the stream and queues the H.264 frames from the first SPS on; once the texture's surface is there
 * and the stream's init gave the picture size, a decoder thread takes the frames one by one
 * (getFrames) and feeds a MediaCodec that renders onto that surface. The WebView is the fallback
 * shown when the stream fails.
 */
class DecoderHandler(
    private val activity: Activity,
    private val progressBar: ProgressBar?,
    private val textureView: ZoomableTextureView,
    private val webView: WebView,
    private val imageView: ImageView?
) : VideoDecoderHandler() {

    /**
     * Taken from the activity's ViewModelStore, so it survives a rotation. The cast throws at once
     * if the activity isn't a ViewModelStoreOwner.
     */
    private val model = ViewModelProvider(activity as ViewModelStoreOwner)[DecoderViewModel::class.java]
    private var surface: Surface? = null
    private var size: Pair<Int, Int>? = null
    private var worker: Thread? = null
    /**
     * Volatile so the worker's loop sees a stop set on the main thread.
     */
    @Volatile private var running = false

    init {
        textureView.surfaceTextureListener = this
        // A texture that was already available before the listener was set gets no
        // onSurfaceTextureAvailable call, so its surface is taken here.
        textureView.surfaceTexture?.let { surface = Surface(it) }
        val owner = activity as LifecycleOwner
        // A size that arrives while the worker is already running is stored but doesn't restart
        // the decoder.
        model.initPair.observe(owner) { size = it; startDecoder() }
        model.camRaised.observe(owner) { if (!it) showWebView() }
        model.showErrorMessage.observe(owner) {
            Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
            showWebView()
        }
    }

    /**
     * Raises the camera of the contract the activity was started for (extra DECODER_CONTRACT_ID_KEY,
     * else the current contract): its first panel with a camera. The model opens the stream then.
     */
    fun startWithContract() {
        // With no extra, the current contract id is used. If no contract is stored under the id,
        // the method returns before showing any progress.
        val contractId = activity.intent.getStringExtra("DECODER_CONTRACT_ID_KEY") ?: Config.getContractId()
        val contract = RealmHelper.getContractById(activity, contractId) ?: return
        // Raises only the first device with a camera panel. return@forEach skips a device that has
        // none, and the plain return leaves after the first raise.
        contract.devices?.forEach { device ->
            val panel = device.panels?.firstOrNull { it.camera == true } ?: return@forEach
            progressBar?.visibility = View.VISIBLE
            // The !! operators throw if that device or panel lacks sip, deviceId or field.
            model.camRaiseMotion(contract.id, device.sip!!, device.deviceId!!, panel.field!!, Config.getUserId() ?: "")
            return
        }
    }

    fun showZoomableTextureView() {
        textureView.visibility = View.VISIBLE
        imageView?.visibility = View.GONE
    }

    /**
     * Signals the worker and returns without waiting for it. The worker still stops and releases
     * its codec in its finally block.
     */
    fun onDestroy() {
        running = false
        worker?.interrupt()
        model.onDestroy()
        surface?.release()
        surface = null
    }

    private fun showWebView() {
        progressBar?.visibility = View.GONE
        textureView.visibility = View.GONE
        webView.visibility = View.VISIBLE
    }

    @Synchronized
    private fun startDecoder() {
        // If either prerequisite is missing, return; the other callback calls this again when it
        // arrives.
        val target = surface ?: return
        val (width, height) = size ?: return
        // synchronized makes this check and the set below one step, so at most one worker starts.
        if (running) return
        running = true
        worker = Thread({ decode(target, width, height) }, "DecoderHandler").apply { start() }
    }

    private fun decode(target: Surface, width: Int, height: Int) {
        // The codec is created and used only on the worker thread, so it needs no locking.
        val codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height), target, null, 0)
        codec.start()
        val info = MediaCodec.BufferInfo()
        var shown = false
        try {
            while (running) {
                // An empty array means no frame is queued yet. The 5 ms sleep keeps the loop from
                // spinning, and an interrupt that lands there surfaces as InterruptedException.
                val frame = model.getFrames()
                if (frame.isEmpty()) {
                    Thread.sleep(5)
                    continue
                }
                // Waits up to 10 000 µs (10 ms) for an input buffer. If none comes, this frame is
                // dropped, not retried.
                val index = codec.dequeueInputBuffer(10_000)
                if (index >= 0) {
                    val buffer = codec.getInputBuffer(index)!!
                    buffer.clear()
                    // A frame larger than the buffer is cut to fit: of a 300 000-byte frame, a 262
                    // 144-byte buffer takes only the first 262 144 bytes.
                    val length = minOf(frame.size, buffer.remaining())
                    buffer.put(frame, 0, length)
                    codec.queueInputBuffer(index, 0, length, System.nanoTime() / 1000, 0)
                }
                // A timeout of 0 drains every ready output without blocking. A negative code, such
                // as try-again or a format change, ends the drain.
                var out = codec.dequeueOutputBuffer(info, 0)
                while (out >= 0) {
                    codec.releaseOutputBuffer(out, true)
                    // Only the first rendered frame hides the progress bar and shows the texture.
                    // That work is posted to the UI thread, since the worker can't touch views.
                    if (!shown) {
                        shown = true
                        activity.runOnUiThread {
                            progressBar?.visibility = View.GONE
                            showZoomableTextureView()
                        }
                    }
                    out = codec.dequeueOutputBuffer(info, 0)
                }
            }
        } catch (e: InterruptedException) {
            // Reached when onDestroy or the texture's destruction interrupts the sleep. Other
            // exceptions pass through after the finally block.
            Utils.p("DecoderHandler", "decoder stopped")
        } finally {
            // Runs on every exit from the loop, so the codec is stopped and released whether the
            // loop stopped, was interrupted or failed.
            codec.stop()
            codec.release()
        }
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        // Wraps the new texture in a surface, and starts the worker if the size is already known.
        surface = Surface(texture)
        startDecoder()
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Joins the worker before releasing the surface, so the codec has stopped before the surface
     * goes. Returning true lets the view release the texture itself.
     */
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        running = false
        worker?.interrupt()
        worker?.join()
        worker = null
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}
