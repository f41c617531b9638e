package dev.zero.sippanel;

/**
 * Holds the one raw resource id, sip_call_melody.
 */
public final class R$raw {
  public static final int sip_call_melody = 2131951624;
}
