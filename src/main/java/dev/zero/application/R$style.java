/*
 * Holds one fixed int identifier for a single dialog style resource.
 */
package dev.zero.application;

public final class R$style {
    public static final int CustomDialogTransparent = 2132082987;
}
