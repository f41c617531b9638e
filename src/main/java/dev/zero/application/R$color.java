/*
 * Fixed int identifiers for the named color resources, one constant each.
 */
package dev.zero.application;

public final class R$color {
    public static final int black_semi_transparent = 2131099690;
    public static final int colorAccent = 2131099712;
    public static final int colorPrimary = 2131099715;
}
