/*
 * Shows the video panels handed over in the launch intent as a two-column list and opens a video
 * archive screen for the panel that is tapped. newIntent packs the panel list and the address as
 * extras, and onCreate reads them back. setUpAdapter then attaches a layout manager and a
 * VideoPanelLauncherRecyclerViewAdapter to the view with id list. The extras must be read before
 * setUpAdapter runs, because the adapter is built from panels.
 */
package com.zero.domofonlauncher.ui.videopanellist

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zero.domofonlauncher.R
import dev.zero.application.Config
import dev.zero.application.network.models.ContractVideoPanelData
import dev.zero.application.setOrientation

class VideoPanelItemActivity : AppCompatActivity() {

    private var columnCount = 2
    /**
     * Stays null unless the launch intent carries a "contract" extra. setUpAdapter dereferences it
     * with !!, so the activity must be started with that extra, as newIntent does.
     */
    private var panels: ArrayList<ContractVideoPanelData>? = null
    private var address: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setOrientation(Config.getLauncherRotationAngle())

        setContentView(R.layout.video_panel_fragment_item_list)

        intent.extras?.let { bundle ->
            @Suppress("UNCHECKED_CAST")
            panels = bundle.getSerializable("contract") as ArrayList<ContractVideoPanelData>?
            address = bundle.getString("address")
        }

        findViewById<View>(R.id.list).apply {
            setUpAdapter(this)
        }
    }

    companion object {
        fun newIntent(
            activity: AppCompatActivity,
            address: String,
            panels: ArrayList<ContractVideoPanelData>,
        ): Intent {
            val intent = Intent(activity, VideoPanelItemActivity::class.java)
            // These keys must match the ones onCreate reads back.
            intent.putExtra("contract", panels)
            intent.putExtra("address", address)
            return intent
        }
    }

    private fun setUpAdapter(view: View) {
        if (view is RecyclerView) {
            with(view) {
                // With columnCount fixed at 2, this always picks a two-column GridLayoutManager.
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                adapter = VideoPanelLauncherRecyclerViewAdapter(panels!!).apply {
                    setOnItemClick {
                        // Below API 23 a tap does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val data = ContractVideoPanelData(
                                deviceId = it.deviceId,
                                sip = it.sip,
                                panelField = it.panelField,
                                panelName = it.panelName,
                                contractId = it.contractId,
                                address = it.address,
                                number = it.number,
                            )
                            // This is an implicit action intent, so whichever activity declares
                            // this action receives the panel copy under VIDEO_PANEL_DATA_KEY.
                            val intent = Intent("com.example.default.VideoArchiveActivityAction")
                            intent.putExtra("VIDEO_PANEL_DATA_KEY", data)
                            startActivity(intent)
                        }
                    }
                }
            }
        }
    }
}
