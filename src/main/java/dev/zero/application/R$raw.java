/*
 * Holds a single fixed int identifier naming one raw resource.
 */
package dev.zero.application;

public final class R$raw {
    public static final int new_photos_bell = 2131951618;
}
