/*
 * Holds four animation ids as compile-time constants, inlined where read.
 */
package dev.zero.sippanel;

public final class R$anim {
  public static final int collapse_anim = 2130771992;

  public static final int collapse_anim_2 = 2130771993;

  public static final int expand_anim = 2130772000;

  public static final int expand_anim_2 = 2130772001;
}
