/*
 * Base activity for screens that start a Bluetooth LE scan, taking the user through BLE support,
 * runtime permissions, location services and the Bluetooth switch before telling BleService to
 * scan. onCreate fills the adapter, the service intent and the LocationHelper, so initiateScanning
 * and stopScanning must only be called after it. initiateScanning picks one of four permission
 * launchers by SDK level; each success path ends in enableBluetooth. enableBluetooth checks
 * location first, then the adapter state, and finally calls startScan. Denials lead to rationale
 * dialogs or a snackbar that open the app's permission settings.
 */
package ru.dordedor.domofon.prodomofon.ble

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import dev.zero.application.Utils
import dev.zero.io.DialogManager
import dev.zero.io.LocationHelper
import ru.dordedor.domofon.prodomofon.R

@RequiresApi(Build.VERSION_CODES.O)
open class BLEBaseActivity : AppCompatActivity() {

    /**
     * Stays null when the device has no Bluetooth adapter; subclasses can read it but only
     * onCreate assigns it.
     */
    protected var bluetoothAdapter: BluetoothAdapter? = null
        private set
    /**
     * A single intent is reused for start and stop; only its action is changed before each
     * startService call.
     */
    private var serviceIntent: Intent? = null
    private var locationHelper: LocationHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
        serviceIntent = Intent(this, BleService::class.java)
        locationHelper = LocationHelper(this)
    }

    override fun onResume() {
        super.onResume()
        Utils.p("BLUETOOTH_TAG", "BLEBaseActivity onResume()")
    }

    override fun onStop() {
        super.onStop()
        Utils.p("BLUETOOTH_TAG", "BLEBaseActivity onStop()")
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for requests raised by LocationHelper, such as turning on location, come back
        // here and are passed on to it.
        if (locationHelper != null) {
            locationHelper?.handleActivityResult(requestCode, resultCode, data)
        }
    }

    /*-------------------------------  PERMISSIONS  --------------------------------------------*/
    private val multiplePermissionLauncher = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // android 12
        // Android 12 and later: a full grant moves on to the background-location rationale dialog,
        // not straight to Bluetooth. Any single denial shows the settings snackbar.
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            Utils.p("BLUETOOTH_TAG", "android 12(31) Launcher result: $it")
            if (it.containsValue(false)) {
                Utils.p("BLUETOOTH_TAG", "At least one of the permissions was not granted.")
                showRationalSnackbar("Местоположение в любом режиме и Устройства поблизости")
            } else {
                showRationalDialogAndroidS()
            }
        }
    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) { //android 9
        // Android 9 and earlier: only fine location is checked.
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            Utils.p("BLUETOOTH_TAG", "android 9(28) Launcher result: $it")
            // The map comes back empty when the request is interrupted, so nothing is shown in
            // that case.
            if (it.isEmpty()) { return@registerForActivityResult }
            if (it[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
                enableBluetooth()
            } else {
                showRationalDialogAndroidP()
            }
        }
    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) { // android 10
        // Android 10: coarse location alone is enough to continue.
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            Utils.p("BLUETOOTH_TAG", "android 10(29) Launcher result: $it")
            if (it[Manifest.permission.ACCESS_COARSE_LOCATION] == true) {
                enableBluetooth()
            } else {
                showRationalDialogAndroidQ()
            }
        }
    } else { // android 11
        // Android 11 is the remaining case, SDK 30. A coarse-location grant opens the dialog that
        // sends the user to settings, and a denial shows the snackbar.
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            Utils.p("BLUETOOTH_TAG", "android 11(30) Launcher result: $it")
            if (it[Manifest.permission.ACCESS_COARSE_LOCATION] == true) {
                showRationalDialogAndroidR()
            } else {
                showRationalSnackbar("Местоположение в любом режиме")
            }
        }
    }

    /**
     * Entry point for subclasses. Without BLE support an error dialog is shown, and closing it
     * finishes the activity. With BLE support, askPermissions is given this SDK's launcher and the
     * permission list; its trailing block continues to enableBluetooth.
     */
    fun initiateScanning() {
        if (hasBluetoothLE(this)) {
            askPermissions(multiplePermissionLauncher, requiredPermissionsInitialClient, this) {
                enableBluetooth()
            }
        } else {
            DialogManager.Instance.showErrorDialog(this, R.string.bluetooth_unavailable, R.string.bluetooth_unavailable_extra
            ) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        }
    }

    fun stopScanning() {
        // BleService tells start from stop by this action string, so it has to match the one the
        // service checks.
        serviceIntent?.action = "dev.zero.io_package.Const.BleService.ACTION_STOP_SCAN"
        startService(serviceIntent)
    }

    /**
     * Only reached from the SDK 31+ launcher and from singlePermissionLauncher. The positive
     * button asks for background location on its own; the negative button opens the app URL.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private fun showRationalDialogAndroidS() {
        val manager = DialogManager.Instance
        manager.hide()
        manager.showAlertTwoButtons(this, R.string.bluetooth_location_title, R.string.bluetooth_location_text,
            R.string.bluetooth_access, R.string.bluetooth_cancel, { dialog, _ ->
                askSinglePermission(singlePermissionLauncher, Manifest.permission.ACCESS_BACKGROUND_LOCATION, this) {
                    enableBluetooth()
                }
            }, { dialog, _ -> Utils.openUri(this, getString(R.string.app_url_dom38)) })
    }

    /**
     * The R, Q and P dialogs differ only in their message text. Each one opens the app's
     * permission settings instead of asking again.
     */
    private fun showRationalDialogAndroidR() {
        val manager = DialogManager.Instance
        manager.hide()
        manager.showAlertTwoButtons(this, R.string.bluetooth_location_title, R.string.bluetooth_location_text_r,
            R.string.bluetooth_access, R.string.bluetooth_cancel, { dialog, _ ->
                Utils.openAppPermissionsSettings(this)
            }, { dialog, _ -> Utils.openUri(this, getString(R.string.app_url_dom38)) })
    }

    private fun showRationalDialogAndroidQ() {
        val manager = DialogManager.Instance
        manager.hide()
        manager.showAlertTwoButtons(this, R.string.bluetooth_location_title, R.string.bluetooth_location_text_q,
            R.string.bluetooth_access, R.string.bluetooth_cancel, { dialog, _ ->
                Utils.openAppPermissionsSettings(this)
            }, { dialog, _ -> Utils.openUri(this, getString(R.string.app_url_dom38)) })
    }

    private fun showRationalDialogAndroidP() {
        val manager = DialogManager.Instance
        manager.hide()
        manager.showAlertTwoButtons(this, R.string.bluetooth_location_title, R.string.bluetooth_location_text_p,
            R.string.bluetooth_access, R.string.bluetooth_cancel, { dialog, _ ->
                Utils.openAppPermissionsSettings(this)
            }, { dialog, _ -> Utils.openUri(this, getString(R.string.app_url_dom38)) })
    }

    /**
     * The argument names the missing permissions and is placed into the bluetooth_many_permissions
     * template. The snackbar stays until it is dismissed or its action is tapped.
     */
    private fun showRationalSnackbar(permissions: String) {
        val snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.bluetooth_many_permissions, permissions), Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.bluetooth_access) {
                Utils.openAppPermissionsSettings(this)
            }
        val snackbarView: View = snackbar.view
        val textView = snackbarView.findViewById<View>(com.karumi.dexter.R.id.snackbar_text) as TextView
        // The default snackbar text is short and would cut off the long permission list, so it may
        // wrap to eight lines.
        textView.maxLines = 8
        snackbar.show()
    }

    /**
     * A denial shows the Android 12 dialog again, so the user can retry or leave through its
     * negative button.
     */
    private val singlePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it) {
            enableBluetooth()
        } else {
            showRationalDialogAndroidS()
        }
    }

    private val locationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it) {
            enableBluetooth()
        } else {
            Utils.p("BLUETOOTH_TAG", "Extra Location Permission Denied")
            showRationalDialogAndroidR()
        }
    }

    /*-------------------------------  STEP 1  --------------------------------------------*/
    private fun enableBluetooth() {
        // Location is checked first. When it is off, nothing else happens until LocationHelper
        // reports onEnabled, which calls this method again to re-check the next step. onCanceled
        // ends the flow.
        if (!isLocationEnabled(this)) {
            Utils.p("BLUETOOTH_TAG", "BLEBaseActivity askToEnableGPS()")
            locationHelper?.askToEnableGPS()
            locationHelper?.setGpsEnablingResult(object : LocationHelper.GPSEnablingResult {
                override fun onEnabled() {
                    Utils.p("BLUETOOTH_TAG", "Location enabled")
                    enableBluetooth()
                }

                override fun onCanceled() {
                    Utils.p("BLUETOOTH_TAG", "Location don't enabled")
                }
            })
        } else if (bluetoothAdapter != null && !bluetoothAdapter!!.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // The outcome is handled by enableBluetoothResultLauncher, which is the only path from
            // this branch to startScan.
            enableBluetoothResultLauncher.launch(enableBtIntent)
        } else {
            startScan()
        }
    }

    /*-------------------------------  STEP 2  --------------------------------------------*/
    private val enableBluetoothResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            Toast.makeText(this, "Bluetooth включен!", Toast.LENGTH_SHORT).show()
            startScan()
        } else {
            Toast.makeText(this, "Данная функция работает только с включеным Bluetooth", Toast.LENGTH_SHORT).show()
        }
    }

    /*-------------------------------  STEP 3  --------------------------------------------*/
    private fun startScan() {
        // The non-null assertion relies on onCreate having run. The service receives the start
        // action through startService.
        serviceIntent!!.action = "dev.zero.io_package.Const.BleService.ACTION_START_SCAN"
        startService(serviceIntent)
    }
}
