/*
 * Holds one int constant named hexadecimal_keyboard, a compile-time constant that is inlined into
 * the code that reads it.
 */
package dev.zero.io;

public final class R$xml {
    public static final int hexadecimal_keyboard = 2132213763;
}
