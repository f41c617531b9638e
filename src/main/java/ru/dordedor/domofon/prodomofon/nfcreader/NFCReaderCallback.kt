/*
 * Receives tags from reader mode and logs the whole tag ID as hex. On the activity's UI thread it
 * posts a KEY_READ NfcEvent carrying a key built from the ID, and nothing is posted when the
 * activity is null.
 */
package ru.dordedor.domofon.prodomofon.nfcreader

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag

import dev.zero.application.Utils
import dev.zero.application.network.eventbus.BusHelper
import dev.zero.application.network.eventbus.NfcEvent

import ru.dordedor.domofon.prodomofon.ble.core.DevicePack

class NFCReaderCallback(
    private val activity: Activity?
) : NfcAdapter.ReaderCallback {
    override fun onTagDiscovered(tag: Tag) {
        val tagId = bytesToHexString(tag.id)
        activity?.runOnUiThread {
            // Key data is the first four ID bytes in reverse order
            var tagData = DevicePack.bytesToHex(byteArrayOf(tag.id[3], tag.id[2], tag.id[1], tag.id[0]))
            Utils.p("NFCReaderCallback","TAG ID: $tagId TAG DATA: $tagData")
            BusHelper.post(NfcEvent(NfcEvent.Action.KEY_READ, tagData));
        }
    }

    /**
     * Builds two lowercase hex digits per byte after a 0x prefix, so the bytes 0x0A, 0xFF give
     * "0x0aff". Null or empty input returns null instead.
     */
    private fun bytesToHexString(src: ByteArray?): String? {
        val stringBuilder = StringBuilder("0x")
        if (src == null || src.size <= 0) {
            return null
        }
        val buffer = CharArray(2)
        for (i in src.indices) {
            buffer[0] = Character.forDigit(src[i].toInt() ushr 4 and 0x0F, 16)
            buffer[1] = Character.forDigit(src[i].toInt() and 0x0F, 16)
            stringBuilder.append(buffer)
        }
        return stringBuilder.toString()
    }

    companion object
}
