/*
 * Holds three layout ids as compile-time int constants.
 */
package dev.zero.sippanel;

public final class R$layout {
  public static final int activity_call = 2131558431;

  public static final int notification_call_layout = 2131558610;

  public static final int vip_skin_item = 2131558648;
}
