/*
 * Asks the user to turn on GPS through the Play services location-settings check and reports the
 * answer to a listener. askToEnableGPS does nothing if the GPS provider is already on. Otherwise
 * it checks the settings, and when a resolution is required it starts the system dialog with
 * request code 987. The owning activity must forward onActivityResult to handleActivityResult,
 * which calls the listener. setGpsEnablingResult must be called before that result arrives.
 */
package dev.zero.io;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;

import dev.zero.application.Utils;

public class LocationHelper {

    private final LocationManager locationManager;

    /**
     * Listener called from handleActivityResult. It is null until setGpsEnablingResult is called.
     */
    private GPSEnablingResult gpsEnablingResult;

    /**
     * The activity is needed because startResolutionForResult delivers its outcome to that
     * activity's onActivityResult.
     */
    private final Activity context;

    public LocationHelper(Activity context){
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Checks only the GPS provider. Network-based location being on does not count.
     */
    public boolean isGpsEnabled(){
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        // Must equal the literal 987 passed to startResolutionForResult below. Results with any
        // other request code are ignored.
        final int REQUEST_LOCATION = 987; // Любое целое положительное число

        if (requestCode == REQUEST_LOCATION) {
            // Only RESULT_OK and RESULT_CANCELED are handled. Any other result code produces no
            // callback.
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    // All required changes were successfully made
                    Utils.p("User has clicked on OK - So GPS is on");
                    // Throws NullPointerException if no listener was set.
                    gpsEnablingResult.onEnabled();
                    break;
                }
                case Activity.RESULT_CANCELED: {
                    Utils.p("User has clicked on NO, THANKS - So GPS is still off.");
                    gpsEnablingResult.onCanceled();
                    break;
                }
            }
        }
    }

    public void askToEnableGPS(){
        // When GPS is already on, nothing is requested and neither callback fires.
        if (!isGpsEnabled()){
            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);
            builder.setAlwaysShow(true);
            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(context).checkLocationSettings(builder.build());

            task.addOnCompleteListener(completeTask -> {
                try {
                    // Success means the settings already meet the request. The response is unused
                    // and no callback fires.
                    LocationSettingsResponse response = completeTask.getResult(ApiException.class);

                } catch (ApiException exception) {
                    // Only RESOLUTION_REQUIRED leads to a dialog. Any other status code is dropped
                    // silently, with no callback.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Opens the system prompt. The user's choice comes back to the
                                // activity's onActivityResult with request code 987.
                                resolvable.startResolutionForResult(context, /* REQUEST_LOCATION */987);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            break;
                    }
                }
            });
        }
    }

    public void setGpsEnablingResult(GPSEnablingResult gpsEnablingResult){
        this.gpsEnablingResult = gpsEnablingResult;
    }
    public interface GPSEnablingResult{
        void onEnabled();

        void onCanceled();
    }

}
