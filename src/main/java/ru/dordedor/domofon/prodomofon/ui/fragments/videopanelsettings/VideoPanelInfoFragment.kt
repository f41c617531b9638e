/*
 * Shows a web page in a pull-to-refresh layout and lets the user scan a QR code to confirm a
 * device for the current contract. onViewCreated finds the views and builds a WebViewHandler
 * around the web view and refresh layout. It also wires the scan button: the scanned hash and the
 * contract id from Config go into a JSON body posted through RestClient, and the result is only
 * logged. onDestroy resets the handler before the fragment goes away, and newInstance gives the
 * fragment an empty arguments bundle.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.videopanelsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.JsonObject

import dev.zero.application.Config
import dev.zero.application.Utils
import dev.zero.application.network.common.RestClient
import dev.zero.application.webview.WebViewHandler
import dev.zero.qr.QrCodeReader

import ru.dordedor.domofon.prodomofon.R

class VideoPanelInfoFragment : Fragment() {

    private var webView: WebView? = null
    private var webViewRefresh: SwipeRefreshLayout? = null
    private var webViewHandler: WebViewHandler? = null
    private var qrCodeReader: QrCodeReader? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_panel_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(R.id.web_view)
        webViewRefresh = view.findViewById(R.id.web_view_refresh)
        val ctx = requireContext()
        // The layout must contain web_view, or the non-null assertion here throws when the view is
        // created.
        webViewHandler = WebViewHandler(ctx, webView!!, "https://intercom.example/video-pl.html?no_tmpl=1",
            false, webViewRefresh)
        // The reader is built with this fragment as its host, once for each view creation.
        qrCodeReader = QrCodeReader(this)
        val button = view.findViewById<AppCompatButton>(R.id.scan_new_btn)
        button.setOnClickListener {
            // Confirm the scanned device hash for the current contract
            qrCodeReader?.launchBarcode { hash ->
                val id = Config.getContractId()
                Utils.p("QRCODEHASH", "QR data # device hash $hash  #  id: $id")
                // The request body has two properties, for example {"device": "<scanned hash>",
                // "id": "<contract id>"}, with the id read from Config at scan time.
                val loginModel = JsonObject()
                loginModel.addProperty("device", hash)
                loginModel.addProperty("id", id)
                val rc = RestClient.getInstance().postContractConfirm(loginModel)
                // Success only logs a line and errors only print their stack trace, so the user
                // gets no visible feedback either way.
                rc.subscribe(
                            { Utils.p("VideoPanelInfoFragment", "response # login confirmed ") },
                            { t: Throwable -> t.printStackTrace() }
                )

            }
        }
    }

    override fun onDestroy() {
        // The handler is reset before super.onDestroy runs, while the fragment is still fully
        // alive.
        webViewHandler?.reset()
        super.onDestroy()
    }


    companion object {
        fun newInstance(): VideoPanelInfoFragment {
            return VideoPanelInfoFragment().apply {
                arguments = Bundle().apply {

                }
            }
        }
    }
}
