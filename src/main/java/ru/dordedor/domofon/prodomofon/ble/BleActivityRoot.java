/*
 * Base activity that gets the device ready for Bluetooth work. It checks for Bluetooth LE hardware
 * on every resume, asks for the Android 12 Bluetooth permissions through an activity-result
 * launcher, opens the system prompt to turn Bluetooth on, and requests location permissions
 * through Dexter. Subclasses use it through prepareForBluetooth, startForBluetoothTurningOn and
 * startScanning. The launcher registered in onCreate serves both Bluetooth permission paths, and a
 * fully granted result leads to startBleIntent, so onCreate must run before either path is used.
 * Rationale and settings prompts go through DialogManager and a Snackbar.
 */
package ru.dordedor.domofon.prodomofon.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import ru.dordedor.domofon.prodomofon.R;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import dev.zero.application.Utils;
import dev.zero.io.DialogManager;
import dev.zero.io.LocationHelper;
import dev.zero.io.interfaces.PermissionsCallback;
import dev.zero.io.interfaces.SimpleCallback;

import java.util.List;
import java.util.Map;

/**
 * Для активити из которых идет взаимодействие с модулем
 */

@Deprecated
public class BleActivityRoot extends AppCompatActivity {
    /**
     * Default adapter taken in onCreate; it is null on devices without Bluetooth, which
     * checkIfBluetoothEnabled treats the same as Bluetooth being off.
     */
    protected BluetoothAdapter bluetoothAdapter;

    /**
     * Intent aimed at BleService, built in onCreate and protected so subclasses can reuse it.
     */
    protected Intent serviceIntent;

    /**
     * Used by prepareForBluetooth to check whether GPS is on and to prompt the user to turn it on.
     */
    LocationHelper locationHelper;

    private ActivityResultContracts.RequestMultiplePermissions requestMultiplePermissionsContract;
    private ActivityResultLauncher<String[]> multiplePermissionActivityResultLauncher;
    /**
     * Runtime permissions needed from Android 12 (S); the launcher callback reads index 0 and 1
     * directly, so both the order and the count of entries matter.
     */
    private final String[] PERMISSIONS = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    /**
     * Set to true whenever the location rationale dialog or the Android 11 settings dialog is
     * shown; nothing in this class resets it.
     */
    boolean wasShownDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        serviceIntent = new Intent(this, BleService.class);
        locationHelper = new LocationHelper(this);

        // This is our callback when the permission request finished.
         requestMultiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
         // Registration has to happen here, before the activity starts. The callback runs after
         // the system permission dialog closes and receives each requested permission mapped to
         // whether it was granted.
         multiplePermissionActivityResultLauncher =
                 registerForActivityResult(requestMultiplePermissionsContract,
                    (Map<String, Boolean> isGranted) -> {
                        Log.d("~~~ PERMISSIONS", "Launcher result: " + isGranted.toString());
                        // A single refusal relaunches the request for both permissions while the
                        // system would still ask; a permanent refusal ends here, as a new request
                        // would be refused at once. The enable prompt follows only when no entry
                        // is false. An empty result map counts as granted.
                        if (isGranted.containsValue(false)) {
                            if (shouldShowRequestPermissionRationale(PERMISSIONS[0]) || shouldShowRequestPermissionRationale(PERMISSIONS[1])) {
                                Log.d("~~~ PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                                multiplePermissionActivityResultLauncher.launch(PERMISSIONS);
                            }
                        } else {
                            startBleIntent();
                        }
                    });
    }

    @Override
    public void onResume(){
        super.onResume();

        // Checks only that the hardware supports Bluetooth LE, not that Bluetooth is turned on; on
        // devices without it, the dialog reappears on every resume and its button only dismisses
        // it.
        if (!checkIfBleEnabled()){
            DialogManager.Instance.showErrorDialog(this, 2132017372, 2132017363, (dialog, which) -> dialog.dismiss());
        }
    }

    //TODO: Проверить не нужно ли сделать через ActivityForResult, когда включили bluetooth, то идет доступ к местоположению
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected boolean checkIfBleEnabled(){
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    protected boolean checkIfBluetoothEnabled(){
        // False both when there is no adapter and when the radio is off.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Before Android 12 the enable prompt needs no runtime permission, so it opens at once. From
     * Android 12 on, missing permissions are requested first, and the launcher callback opens the
     * prompt once both are granted.
     */
    protected void startForBluetoothTurningOn(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!hasPermissions(PERMISSIONS)) {
                Log.d("PERMISSIONS", "Launching multiple contract permission launcher " + "for ALL required permissions");
                multiplePermissionActivityResultLauncher.launch(PERMISSIONS);
            } else {
                Log.d("PERMISSIONS", "All permissions are already granted");
                startBleIntent();
            }
        } else {
            startBleIntent();
        }
    }

    /**
     * Returns false for a null array and true for an empty one; otherwise it stops at the first
     * permission not yet granted, logging each one it checks.
     */
    private boolean hasPermissions(String[] permissions){

        if (permissions != null){
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) !=
                        PackageManager.PERMISSION_GRANTED) {

                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Log.d("PERMISSIONS", "Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }

    private void startBleIntent(){
        // Asks the system to show its own dialog for turning Bluetooth on; its result arrives with
        // request code 123 in onActivityResult, which only passes it to the superclass.
        Intent ListEnablingBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        // BLUETOOTH_CONNECT is a runtime permission only since Android 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // Returns without any message, so the prompt does not appear until the permission has
            // been granted.
            return;
        }
        startActivityForResult(ListEnablingBT,123);
    }

    /**
     * Checks one precondition per call, in order: Bluetooth on, then GPS on, and only then runs
     * the callback. When a step is missing it starts that step and returns, so the caller has to
     * call again after the user acts; a null callback is skipped.
     */
    protected void prepareForBluetooth(SimpleCallback callback){
        if (!checkIfBluetoothEnabled()) {
            // The dialog's button leads to the permission check and then to the enable prompt.
            DialogManager.Instance.showErrorDialog(this, 2132017237, 2132017755, (dialog, which) -> startForBluetoothTurningOn());
        }
        else if (!locationHelper.isGpsEnabled()){
            locationHelper.askToEnableGPS();
        }
         else {
            if (callback != null) {
                callback.call();
            }
        }
    }

    /**
     * Requests location permissions through Dexter and reports the outcome to callback, which is
     * used without a null check. From Android 10 (Q), background location is requested together
     * with fine location; earlier versions ask only for fine location.
     */
    protected void requestPermissions(PermissionsCallback callback){
        Utils.p("BleActivityRoot", "requestPhonePermissions()");

        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
            };
        }
        else{
            permissions = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION };
        }

        // onSameThread makes Dexter deliver the listener calls on the thread that called check.
        Dexter.withContext(this)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()){
                            Log.d("BleActivityRoot", "isAnyPermissionPermanentlyDenied() == true");

                            // On Android 11 (R) and later, a two-button dialog points the user to
                            // settings; earlier versions list the denied permissions in a Snackbar
                            // instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                                Log.d("BleActivityRoot", "SDK_INT >= R");
                                showRationalDialogAndroidR();
                            }
                            else{
                                Log.d("BleActivityRoot", "SDK_INT < R");

                                StringBuilder builder = new StringBuilder();
                                // Each denied permission that has a case adds a leading space and
                                // a label. For example, denied fine and background location give
                                // two labels separated by spaces, while a permission with no case
                                // adds nothing.
                                for (PermissionDeniedResponse res : report.getDeniedPermissionResponses()) {
                                    switch (res.getPermissionName()){
                                        case Manifest.permission.ACCESS_FINE_LOCATION:
                                            builder.append(" ГЕОЛОКАЦИЮ");
                                            break;
                                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                            builder.append(" ВНЕШНЕЕ ХРАНИЛИЩЕ");
                                            break;
                                        case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                                            builder.append(" ГЕОЛОКАЦИЮ В ФОНЕ");
                                            break;
                                    }
                                }
                                showRationalSnackbar(builder.toString());
                            }
                            // The grant check below still runs after this, so a permanent denial
                            // also produces onGranted or onDenied on the same callback.
                            callback.onPermanentlyDenied();
                        }

                        // check if all permissions are granted or not ?
                        if (report.areAllPermissionsGranted()){
                            Log.d("BleActivityRoot", "areAllPermissionsGranted() == true");
                            callback.onGranted();
                        }
                        else {
                            Log.d("BleActivityRoot", "areAllPermissionsGranted() == false");
                            callback.onDenied();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Dexter calls this when the system suggests explaining the request. The
                        // dialog's button resumes the paused request through the token, and the
                        // system dialog appears only after that.
                        Log.d("BleActivityRoot", "onPermissionRationaleShouldBeShown()");
                        wasShownDialog = true;
                        DialogManager.Instance.showErrorDialog(BleActivityRoot.this,
                                2132017237,
                                2132017641,
                                ((dialog, which) -> {
                                    token.continuePermissionRequest();
                                    dialog.dismiss();
                                }));
                    }
                })
                .withErrorListener(error ->
                        Log.e("BleActivityRoot", "error string: " + error.toString()))
                .onSameThread()
                .check();
    }

    /**
     * From Android 12, missing Bluetooth permissions are requested first. In that branch callback
     * is not used, because the launcher result leads to the enable prompt, so the caller must call
     * again to reach the location request. With the permissions present, or before Android 12, it
     * goes straight to requestPermissions.
     */
    protected void startScanning(PermissionsCallback callback){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!hasPermissions(PERMISSIONS)) {
                Log.d("PERMISSIONS", "Launching multiple contract permission launcher " + "for ALL required permissions");
                multiplePermissionActivityResultLauncher.launch(PERMISSIONS);
            } else {
                Log.d("PERMISSIONS", "All permissions are already granted");
                requestPermissions(callback);
            }
        } else {
            requestPermissions(callback);
        }
    }

    /**
     * An indefinite Snackbar stays until it is dismissed or its action, which opens the app's
     * permission settings, is tapped; the denied labels are inserted into a formatted string
     * resource.
     */
    private void showRationalSnackbar(final String message){
        Snackbar mysnackbar;
        mysnackbar = Snackbar.make(
                findViewById(android.R.id.content),
                getString(2132017648, message),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(2132017719, view ->
                        Utils.openAppPermissionsSettings(this));

        // The text view is looked up to raise the line limit to seven, so a long list of labels is
        // not cut at the default limit.
        TextView textView = mysnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(7);
        mysnackbar.show();
    }

    /**
     * The first button opens the app's permission settings; the second opens an address read from
     * a string resource.
     */
    private void showRationalDialogAndroidR(){
        wasShownDialog = true;
        DialogManager.Instance.showAlertTwoButtons(this,
                2132017237,
                2132017638,
                2132017719,
                2132017435,
                ((dialog, which) -> {
                    Utils.openAppPermissionsSettings(this);
                }),
                ((dialog, which) -> {
                    Utils.openUri(this, getString(2132017645));
                }));
    }
}
