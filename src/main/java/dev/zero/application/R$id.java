/*
 * Fixed int identifiers for views, one constant per named view, among them buttons, text views, a
 * progress bar and a recycler view. All are public static final, so they cannot change at run
 * time.
 */
package dev.zero.application;

public final class R$id {
    public static final int addressTextView = 2131361887;
    public static final int addressTitleTextView = 2131361888;
    public static final int clickView = 2131361994;
    public static final int contract_apt = 2131362040;
    public static final int lock_icon = 2131362328;
    public static final int nextButton = 2131362462;
    public static final int openDoorButton = 2131362481;
    public static final int panelNameTextView = 2131362507;
    public static final int panelTextView = 2131362508;
    public static final int previousButton = 2131362552;
    public static final int progressbar = 2131362558;
    public static final int recyclerView = 2131362565;
    public static final int widget_container = 2131362841;
}
