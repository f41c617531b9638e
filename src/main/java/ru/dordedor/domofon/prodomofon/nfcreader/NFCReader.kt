/*
 * Puts the given activity's NFC adapter into reader mode for NFC-A and NFC-B tags with the NDEF
 * check skipped, and hands each discovered tag to an NFCReaderCallback built from the same
 * activity. Construction turns reader mode on at once. enable and disable do nothing when the
 * device has no adapter or NFC is switched off. While the receiver is registered, the object turns
 * reader mode back on each time the adapter reports STATE_ON, so each registerReceiver call should
 * be paired with unregisterReceiver.
 */
package ru.dordedor.domofon.prodomofon.nfcreader

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter

import androidx.core.content.ContextCompat

import dev.zero.application.Utils

class NFCReader(activity: Activity) {

    /**
     * getDefaultAdapter returns null on devices without NFC, and every public method checks for
     * that before using the adapter.
     */
    private var adapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(activity)
    private var activity: Activity? = activity
    private var callback: NFCReaderCallback? = NFCReaderCallback(this.activity);

    init {
        enableReaderMode();
    }

    // Re-enables reader mode once NFC is switched back on
    private val nfcReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED == action) {
                // A broadcast without the extra is read as STATE_OFF, which only logs.
                val state = intent.getIntExtra(
                    NfcAdapter.EXTRA_ADAPTER_STATE,
                    NfcAdapter.STATE_OFF
                )
                when (state) {
                    NfcAdapter.STATE_OFF -> Utils.p("NFCReader", "NFC STATE_OFF")
                    NfcAdapter.STATE_TURNING_OFF -> Utils.p("NFCReader", "NFC STATE_TURNING_OFF")
                    NfcAdapter.STATE_ON -> {
                        Utils.p("NFCReader", "NFC STATE_ON")
                        enableReaderMode()
                    }
                    NfcAdapter.STATE_TURNING_ON -> Utils.p("NFCReader", "NFC STATE_TURNING_ON")
                }
            }
        }
    }

    fun enable(){
        enableReaderMode();
    }

    fun disable(){
        disableReaderMode();
    }

    fun registerReceiver(){
        // Without an adapter nothing is registered, and unregisterReceiver checks the same
        // condition so the two calls stay matched.
        if(adapter == null) return
        val intentFilter = IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
        activity?.let { ContextCompat.registerReceiver(it, nfcReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED) }
    }

    fun unregisterReceiver(){
        if(adapter == null) return
        activity?.unregisterReceiver(nfcReceiver)
    }

    fun isEnabled(): Boolean{
        // A null adapter counts as disabled.
        adapter?.let { if(it.isEnabled) return true }
        return false
    }

    private fun enableReaderMode(){
        if(!isEnabled()) return
        // The !! cannot fail here because isEnabled returned true only for a non-null adapter.
        adapter!!.enableReaderMode(activity,callback,NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B
                or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,null)
    }

    private fun disableReaderMode(){
        if(!isEnabled()) return
        adapter!!.disableReaderMode(activity)
    }

    companion object

}
