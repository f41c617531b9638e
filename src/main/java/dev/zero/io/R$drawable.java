/*
 * Holds two int constants named for drawable resources, inlined as compile-time constants wherever
 * they are read.
 */
package dev.zero.io;

public final class R$drawable {
    public static final int ic_error = 2131230971;
    public static final int ic_notific_deskphone = 2131231030;
}
