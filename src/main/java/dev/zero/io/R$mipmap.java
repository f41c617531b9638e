/*
 * Holds one int constant named ic_launcher, a compile-time constant that is inlined into the code
 * that reads it.
 */
package dev.zero.io;

public final class R$mipmap {
    public static final int ic_launcher = 2131755009;
}
