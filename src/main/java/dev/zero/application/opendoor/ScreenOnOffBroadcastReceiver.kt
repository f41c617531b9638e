/*
 * Keeps the open-door notification in step with the screen: unlocking cancels it, while screen on
 * and screen off both rebuild the panel list and show it again. The list comes from a synchronous
 * Realm read of the contract whose id Config holds, one entry per panel across all devices.
 */
package dev.zero.application.opendoor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dev.zero.application.Config
import dev.zero.application.RealmHelper
import dev.zero.application.Utils

class ScreenOnOffBroadcastReceiver : BroadcastReceiver() {

    private val TAG = "OnOffReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {

        // A null intent is ignored, a null context skips the branch, and other actions do nothing.
        if (intent == null) {
            return
        }

        when (intent.action) {

            Intent.ACTION_USER_PRESENT -> {
                Utils.p(TAG, "ACTION_USER_PRESENT")
                context?.let { OpenDoorNotification.cancel(it) }
            }
            Intent.ACTION_SCREEN_ON -> {
                Utils.p(TAG, "ACTION_SCREEN_ON")
                context?.let {
                    OpenDoorNotification.showIncomingCallNotification(it, getPanels(it))
                }
            }
            Intent.ACTION_SCREEN_OFF -> {
                Utils.p(TAG, "ACTION_SCREEN_OFF")
                context?.let {
                    OpenDoorNotification.showIncomingCallNotification(it, getPanels(it))
                }
            }
        }
    }

    private fun getPanels(context: Context): List<Panel> {
        val contract = RealmHelper.getContractById(context, Config.getContractId())

        val list = mutableListOf<Panel>()
        val names = contract.contractPanelNameList

        contract.devices.forEach { device ->
            device.panels?.forEach { panel ->

                val name = names.firstOrNull {
                    it.panel == panel.field
                }

                // Same label order as the view model: custom name matching the field, else type
                // title, else the field itself.
                val icon = if (name != null) name.name else if (panel.type != null) panel.type!!.title else panel.field

                // There is no separate address row here; every entry carries the contract's
                // readableAddress.
                val panelModel = Panel(
                        panelId = panel.number,
                        contractId = contract.number,
                        device = device.deviceId,
                        panelName = icon,
                        address = contract.readableAddress
                )

                list.add(panelModel)
            }
        }

        Utils.p(TAG, "panels size: ${list.size}")
        Utils.p(TAG, "panels : $list")

        return list
    }
}
