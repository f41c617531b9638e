/*
 * Holds one int constant named colorPrimary, a compile-time constant that is inlined wherever it
 * is read.
 */
package dev.zero.io;

public final class R$color {
    public static final int colorPrimary = 2131099715;
}
