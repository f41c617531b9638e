package dev.zero.io.interfaces;

/**
 * Callback interface used to report the result of a permission request
 */

public interface PermissionsCallback {

    void onGranted();

    void onDenied();

    /**
     * Each request reports its result through exactly one of these three methods.
     */
    void onPermanentlyDenied();

}
