/*
 * Shows the video panel for one contract. It keeps the screen on, applies the configured rotation,
 * reads the contract number and id from the launching intent, and puts that contract's address in
 * the toolbar. Tapping the door button swaps its icon and asks OpenDoorViewModel to open the door
 * for that number. Each doorResult emission restores the icon and toasts the result. The found
 * views go to a DecoderHandler, which is started at the end of onCreate and released in onDestroy,
 * so views must be looked up before the handler is built.
 */
package com.zero.domofonlauncher.ui

import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lucemanb.zoomable.ZoomableTextureView
import com.zero.domofonlauncher.R
import dev.zero.application.setOrientation
import dev.zero.application.Config
import dev.zero.application.RealmHelper
import dev.zero.decoder.DecoderHandler
import dev.zero.decoder.OpenDoorViewModel

class VideoPanelActivity : BaseLongPoolActivity() {

    /**
     * Intent extra keys: whoever starts this activity puts the contract number as a Long and the
     * contract id as a String under these names.
     */
    companion object {
        private const val DECODER_PANEL_CONTRACT_NUMBER_KEY = "DECODER_PANEL_CONTRACT_NUMBER_KEY"
        private const val DECODER_CONTRACT_ID_KEY = "DECODER_CONTRACT_ID_KEY"
    }

    private var decoderHandler: DecoderHandler? = null

    private var videoTextureView: TextureView? = null
    private var zoomableTextureView: ZoomableTextureView? = null
    private var webView: WebView? = null
    private var openDoorBtn: AppCompatImageButton? = null
    private var openDoorViewModel: OpenDoorViewModel? = null
    private var imageView: AppCompatImageView? = null
    private var progressBar: ProgressBar? = null

    /**
     * Contract number taken from the extras in onCreate and passed to openDoor; it stays null when
     * the intent has no extras.
     */
    private var number: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_KEEP_SCREEN_ON keeps the display awake for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setOrientation(Config.getLauncherRotationAngle())

        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_another_one_decoder)

        isShowNotification(true)

        // ViewModelProvider(this) scopes the model to this activity, so the same instance is
        // returned after a configuration change.
        openDoorViewModel = ViewModelProvider(this).get(OpenDoorViewModel::class.java)

        // With no extras, number stays null and neither the toolbar text nor the back button is
        // set up; a missing number key alone makes getLong return 0.
        intent.extras?.let { bundle ->
            number = bundle.getLong(DECODER_PANEL_CONTRACT_NUMBER_KEY)

            val contract =
                    RealmHelper.getContractById(this, bundle.getString(DECODER_CONTRACT_ID_KEY))
            findViewById<AppCompatTextView>(R.id.toolbarText).text = contract.clearAddress

            // Finishing leads to onDestroy, which releases the decoder handler.
            findViewById<AppCompatImageButton>(R.id.toolbarBackBtn).setOnClickListener {
                finish()
            }
        }

        videoTextureView = findViewById(R.id.textureView3)
        zoomableTextureView = findViewById(R.id.zoomableTextureView)
        webView = findViewById(R.id.webView)
        openDoorBtn = findViewById(R.id.openDoorBtn)
        imageView = findViewById(R.id.imageView)
        progressBar = findViewById(R.id.progressBar)
        progressBar?.visibility = View.VISIBLE


        // The icon is swapped before the request so it shows the open state while waiting; the
        // doorResult observer swaps it back.
        openDoorBtn?.setOnClickListener {
            openDoorBtn?.setImageResource(R.drawable.ic_launcher_plan_open_door)

            openDoorViewModel?.openDoor(number!!)
        }

        // Bound to this activity's lifecycle, so results arriving after destruction are not
        // delivered.
        openDoorViewModel?.doorResult?.observe(
                this,
                Observer {
                    openDoorBtn?.setImageResource(R.drawable.ic_launcher_plan_close_door)

                    Toast.makeText(this@VideoPanelActivity, it, Toast.LENGTH_SHORT).show()
                }
        )

        // zoomableTextureView and webView are asserted non-null, so the layout must contain both
        // ids; progressBar and imageView are passed as they are and may be null.
        decoderHandler = DecoderHandler(
                this,
                progressBar,
                zoomableTextureView!!,
                webView!!,
                imageView
        )

        decoderHandler?.startWithContract()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Nulling the field after release makes any later decoderHandler?. call a no-op.
        decoderHandler?.onDestroy()
        decoderHandler = null
    }
}
