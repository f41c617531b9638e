/*
 * Holds two color ids as compile-time int constants.
 */
package dev.zero.sippanel;

public final class R$color {
  public static final int devil_gray_color = 2131099768;

  public static final int whiteColor = 2131100491;
}
