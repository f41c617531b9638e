package dev.zero.io.interfaces;

/**
 * Callback interface used to notify some object that some event happened.
 */
public interface SimpleCallback {

    /**
     * Called when some event occurred.
     */
    void call();

}
