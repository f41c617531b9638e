/*
 * Shows an admin web page in a WebView, with a URL field, submit and reload buttons and a cache
 * toggle. Submit normalizes the typed URL, saves it in Config and shows the saved form back in the
 * field. Reload and the toggle reuse the saved URL. Every load goes through loadUrl, which reads
 * the cache setting and the URL from Config, so Config must be written before loadUrl is called.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.admin

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.net.toUri
import dev.zero.application.Config
import dev.zero.application.RealmHelper
import dev.zero.application.network.models.User
import java.util.Locale
import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.FragmentAdminWebFormBinding
import ru.dordedor.domofon.prodomofon.ui.activity.MainActivity
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment

class AdminWebFormFragment : AbstractFragment() {

    private lateinit var binding: FragmentAdminWebFormBinding
    private lateinit var user: User

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAdminWebFormBinding.inflate(inflater, container, false)
        (requireActivity() as MainActivity).hideFab()

        // The bar starts hidden and is only shown between the start and finish callbacks of a page
        // load.
        binding.progressBar.visibility = View.GONE
        user = RealmHelper.getUserData(requireContext())

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                binding.progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                binding.progressBar.visibility = View.GONE
            }
        }
        binding.webView.getSettings().setJavaScriptEnabled(true)
        binding.webView.settings.javaScriptEnabled = true

        binding.submit.setOnClickListener {
            Config.setAdminUrl(normalizeURL(binding.url.text.toString(), Config.getToken()).toString())
            binding.url.setText(Config.getAdminUrl())

            loadUrl()
        }

        binding.reload.setOnClickListener {
            binding.url.setText(Config.getAdminUrl())

            loadUrl()
        }


        binding.url.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear icon appears only while the field has text, so the touch handler below
                // finds a null icon when the field is empty.
                binding.url.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    if (s.isNullOrEmpty()) 0 else R.drawable.ic_clear,
                    0
                )
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Tapping the clear icon at the end of the field empties it
        binding.url.setOnTouchListener(OnTouchListener { _, event ->
            val clearIcon = binding.url.compoundDrawables[2]
            // Index 2 is the right-hand drawable. Only a finger lifted within the icon's width
            // from the right edge clears the field. Returning true consumes that touch, while
            // false leaves normal editing alone.
            if (event?.action == MotionEvent.ACTION_UP && clearIcon != null && event.x >= binding.url.width - clearIcon.bounds.width()
            ) {
                binding.url.setText(null)

                return@OnTouchListener true
            }
            false
        })

        binding.cacheToggle.setOnCheckedChangeListener { _, isChecked ->
            Config.setCacheEnabled(isChecked)
            loadUrl()
        }
        // The listener is already attached, so this assignment fires it when the stored value is
        // true. It then writes the same value back and loads the page before the load below.
        binding.cacheToggle.isChecked = (Config.getCacheEnabled())

        binding.url.setText(Config.getAdminUrl())

        loadUrl()


        return binding.root
    }

    private fun loadUrl() {
        // Cache mode is applied before every load so a toggle change takes effect on the next
        // request. LOAD_DEFAULT follows HTTP caching, while LOAD_NO_CACHE always goes to the
        // network.
        setupWebViewCaching(Config.getCacheEnabled())

        binding.webView.loadUrl(Config.getAdminUrl())
    }


    /**
     * Returns an https URL with any "token" parameter removed, matched case-insensitively, and the
     * given token appended last. A null token leaves no token parameter at all.
     */
    private fun normalizeURL(input: String, token: String?): Uri {

        var p = input
        val u = p.toUri()

        if (u.scheme == null) {
            p = "https://$p"
        } else {
            if (!u.scheme!!.lowercase(Locale.getDefault()).startsWith("https")) {
                p = p.replaceFirst(u.scheme.toString() + "://", "https://")
            }
        }

        val u1 = p.toUri()
        val filteredParams = u1.queryParameterNames.filterNot {
            it.lowercase() == "token"
        }


        // Rebuild the URL without any existing token parameter
        val r = Uri.Builder().scheme(u1.scheme)
            .encodedAuthority(u1.encodedAuthority)
            .path(u1.path)

        // Parameter names form a set and getQueryParameter returns the first value, so a repeated
        // parameter keeps only its first value.
        filteredParams.forEach {
            val v = u1.getQueryParameter(it)
            if (v != null) {
                r.appendQueryParameter(it, v)
            }
        }

        // append the token
        if (token != null) {
            r.appendQueryParameter("token", token.toString())
        }


        return r.build()
    }

    private fun setupWebViewCaching(enabled: Boolean) {
        val s = binding.webView.settings

        s.cacheMode = if (enabled) {
            WebSettings.LOAD_DEFAULT
        } else {
            WebSettings.LOAD_NO_CACHE
        }
    }

    companion object {
        /**
         * Takes no arguments, because the fragment reads all its state from Config and
         * RealmHelper.
         */
        fun newInstance() = AdminWebFormFragment()
    }

}
