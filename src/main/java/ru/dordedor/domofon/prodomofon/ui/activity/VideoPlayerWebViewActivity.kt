/*
 * Shows one call video in a WebView. The screen finishes at once when the intent carries no call
 * entry or the entry has no video. Otherwise a single load and one click listener make up the
 * whole screen.
 */
package ru.dordedor.domofon.prodomofon.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import dev.zero.application.Utils
import dev.zero.application.network.models.CallHistory

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.ActivityVideoPlayerBinding
import ru.dordedor.domofon.prodomofon.ui.fragments.multimedia.MultimediaViewModel

/**
 * Plays the video of a call from the history (extra CALL_HISTORY_KEY) in a WebView: the downloaded
 * file when there is one, else its URL. The save button copies the downloaded file to the gallery.
 */
class VideoPlayerWebViewActivity : AppCompatActivity() {

    private lateinit var binding: ActivityVideoPlayerBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra becomes null through the nullable cast, and the check below turns that
        // into finish.
        val video = (intent.getSerializableExtra("CALL_HISTORY_KEY") as CallHistory?)?.video
        if (video == null) {
            finish()
            return
        }
        binding.webView.settings.javaScriptEnabled = true
        // File access lets the WebView load the local path chosen below.
        binding.webView.settings.allowFileAccess = true
        binding.webView.webViewClient = WebViewClient()
        // A non-empty path wins over the URL, so a video that has both loads the path.
        binding.webView.loadUrl(if (video.path.isNullOrEmpty()) video.url!! else video.path!!)

        // The button is hidden when there is no path, so saveMedia can only be reached for a video
        // that has one.
        binding.ibSaveVideo.visibility = if (video.path.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.ibSaveVideo.setOnClickListener {
            ViewModelProvider(this)[MultimediaViewModel::class.java].saveMedia(video)
            Utils.showToastShort(this, getString(R.string.toast_photo_saved_to_gallery))
        }
    }
}
