package dev.zero.io.interfaces;

/**
 * Callback interface used to handle activity on back pressed event
 */
public interface OnBackListener {

    /**
     * on back pressed event
     */
    boolean onBackPressed();

}
